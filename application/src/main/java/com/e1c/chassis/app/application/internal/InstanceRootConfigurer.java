/*
 * Validates the launcher's instance.root entry and publishes its absolute, normalized form.
 * GearsPreconditions.checkState rejects null or non-Path values as launcher contract violations;
 * other failures surface as IllegalStateException with a localized message.
 */
package com.e1c.chassis.app.application.internal;

import static com.e1c.chassis.app.application.internal.IMessagesList.Messages;

import com.e1c.chassis.gears.base.GearsPreconditions;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;

final class InstanceRootConfigurer {

    private InstanceRootConfigurer() {
    }

    /**
     * Mutates the given map, so callers reading it afterwards see the normalized path.
     */
    static Path configure(Map<String, Object> launcherProperties) {
        Object instanceRootObj = launcherProperties.get("instance.root");

        GearsPreconditions.checkState(instanceRootObj != null,
                "Launcher contract violation: %s must not be null", "instance.root");
        GearsPreconditions.checkState(instanceRootObj instanceof Path,
                "Launcher contract violation: %s must be instance of Path", "instance.root");

        Path instanceRootPath = (Path) instanceRootObj;

        try {
            // normalize removes "." and ".." lexically without resolving links; for example,
            // "inst/../data" with working directory /srv becomes /srv/data.
            Path normalizedPath = instanceRootPath.toAbsolutePath()
                .normalize();

            // isDirectory follows symbolic links and is false for a missing path.
            if (!Files.isDirectory(normalizedPath)) {
                throw new IllegalStateException(Messages.instanceRootNotDirectory(instanceRootPath.toString()));
            }

            // The map, the system property and the return value all get the normalized path.
            launcherProperties.put("instance.root", normalizedPath);

            AccessController.doPrivileged((PrivilegedAction<Void>) () -> {
                System.setProperty("instance.root", normalizedPath.toString());

                return null;
            });

            return normalizedPath;
        } catch (InvalidPathException e) {
            throw new IllegalStateException(Messages.instanceRootNotValidPath(instanceRootPath.toString()), e);
        } catch (IllegalStateException ex) {
            // Rethrows the not-a-directory error unchanged, so the catch-all below does not
            // replace it with the canonical-view message.
            throw ex;
        } catch (Throwable e) {
            // Any other error, such as an IOError or SecurityException from toAbsolutePath, gets
            // the canonical-view message with the original as its cause.
            throw new IllegalStateException(Messages.cannotConvertInstanceRootToCanonicalView(instanceRootPath.toString()), e);
        }
    }
}
