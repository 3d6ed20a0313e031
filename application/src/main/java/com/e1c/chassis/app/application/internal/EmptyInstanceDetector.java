/*
 * Treats an instance directory as empty when none of its direct entries has a name in the given
 * list, even if other files are present. For example, with ["config"], a directory holding only
 * "logs" counts as empty.
 */
package com.e1c.chassis.app.application.internal;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

final class EmptyInstanceDetector {

    boolean isInstanceEmpty(Path instanceDir, List<String> toCopy) {
        // The listing stream is closed by try-with-resources, and an unreadable or missing
        // directory surfaces as an UncheckedIOException.
        try (Stream<Path> stream = Files.list(instanceDir)) {
            return stream.noneMatch(p -> toCopy.contains(p.getFileName().toString()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
