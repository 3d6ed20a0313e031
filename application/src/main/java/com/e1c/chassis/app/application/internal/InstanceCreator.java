/*
 * Fills a new instance directory from a template jar found in the installation's lib directory.
 * createInstance returns silently if the jar is absent, or if the instance already holds any of
 * the jar's top-level names. Otherwise it copies every entry except those under META-INF into the
 * instance root. The jar is opened twice as a zip file system: once to list top-level names for
 * the emptiness check, and once to walk and copy. The install directory is derived from where this
 * class was loaded.
 */
package com.e1c.chassis.app.application.internal;

import static com.e1c.chassis.app.application.internal.IMessagesList.Messages;

import com.e1c.chassis.app.instance.internal.LauncherProperties;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.List;
import java.util.stream.Collectors;

final class InstanceCreator {

    private final static String FILE_NAME = "com.e1c.component.instance.template.jar";
    private final Path instanceDir;
    private final boolean isQuiet;
    private final EmptyInstanceDetector emptyInstanceDetector = new EmptyInstanceDetector();

    InstanceCreator(LauncherProperties launcherProperties) {
        // Both values come from the LauncherProperties built after instance.root was normalized.
        instanceDir = launcherProperties.get("instance.root", Path.class);
        isQuiet = launcherProperties.get("quiet", Boolean.class);
    }

    void createInstance() {
        Path instanceDefaultFile = getLibDirectoryPath().resolve(FILE_NAME);

        if (!Files.isRegularFile(instanceDefaultFile)) {
            return;
        }

        // Opens the jar as a zip file system; the null class loader limits the provider search to
        // installed providers.
        try (FileSystem fs = FileSystems.newFileSystem(instanceDefaultFile, null)) {
            Path rootDir = fs.getPath("/");

            // Top-level names include META-INF, for example "config" and "META-INF"; an instance
            // holding any of them counts as not empty.
            List<String> dirs = Files.list(rootDir)
                    .map(entry -> entry.getFileName().toString())
                    .collect(Collectors.toList());

            if (!emptyInstanceDetector.isInstanceEmpty(instanceDir, dirs)) {
                return;
            }
        } catch (IOException | UncheckedIOException e) {
            // The UncheckedIOException case comes from EmptyInstanceDetector failing to list the
            // instance directory.
            throw new InstanceCreatorException(Messages.unableToDetermineWhetherAnInstanceIsEmpty(instanceDir.toString()), e);
        }

        if (!isQuiet) {
            System.out.println(Messages.instanceIsEmpty(instanceDir));
        }

        try (FileSystem fs = FileSystems.newFileSystem(instanceDefaultFile, null)) {
            Path rootDir = fs.getPath("/");

            // Files.walk lists each directory before its contents, so parent directories are
            // created before the files inside them.
            List<Path> paths = Files.walk(rootDir)
                    .filter(p -> !rootDir.equals(p))
                    .filter(p -> !p.startsWith(rootDir.resolve("META-INF")))
                    .collect(Collectors.toList());

            for (Path p : paths) {
                if (p.startsWith("/")) {
                    // Zip paths are absolute, so stripping the leading "/" makes them relative to
                    // instanceDir; for example, "/config/app.yml" becomes
                    // instanceDir/config/app.yml.
                    Path targetPath = instanceDir.resolve(p.toString().substring(1));

                    if (Files.isDirectory(p)) {
                        // An existing directory is reused rather than recreated.
                        if (!Files.isDirectory(targetPath)) {
                            Files.createDirectory(targetPath);
                        }
                    } else {
                        byte[] fileBytes = Files.readAllBytes(p);
                        // CREATE_NEW throws an IOException if the target file exists, so existing
                        // files are not overwritten; that error becomes an
                        // InstanceCreatorException.
                        Files.write(targetPath, fileBytes, StandardOpenOption.CREATE_NEW);
                    }
                } else {
                    throw new IllegalStateException("Path " + p + " not started with \"/\"");
                }
            }
        } catch (IOException e) {
            throw new InstanceCreatorException(Messages.cannotCreateInstanceFromTemplate(instanceDir.toString()), e);
        }
    }

    private Path getLibDirectoryPath() {
        return getInstallDirectoryPath().resolve("lib");
    }

    private Path getInstallDirectoryPath() {
        try {
            // The code source location is the module jar, and four getParent calls climb to the
            // install directory; for example, /opt/app/a/b/c/x.jar yields /opt/app.
            return Paths.get(getClass().getProtectionDomain().getCodeSource().getLocation().toURI()).getParent().getParent().getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IllegalStateException("Cannot get install directory.", e);
        }
    }

    /**
     * An unchecked wrapper that pairs a localized message with the I/O cause.
     */
    private static final class InstanceCreatorException extends RuntimeException {
        InstanceCreatorException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
