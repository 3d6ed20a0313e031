/*
 * Runs the install under target/install in child JVMs. Each child uses this JVM's executable, puts
 * the boot-layer jars on the module path and runs the service module. The tests then check the
 * log, stdout and stderr files each process leaves in the temporary directory. One test starts an
 * empty instance twice, to see it created from a template and then reused. Another starts with no
 * instance argument. A third loads the chassis jars through a plain class loader to check that
 * start refuses to run outside a module layer.
 */
package com.e1c.chassis.app.service.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the install that the build assembles.
 */
class LauncherIT {

    /**
     * Resolved against the working directory when the class loads.
     */
    private static final Path INSTALL = Path.of("target", "install").toAbsolutePath();

    @TempDir
    Path dir;

    @Test
    void createsInstanceStartsAndStops() throws Exception {
        Path instance = Files.createDirectory(dir.resolve("instance"));
        // The log written by the install's own logging configuration, under the instance root.
        Path log = instance.resolve("logs").resolve("chassis.log");

        Process first = start("first", instance.toString());
        // Waits until "Started " appears; by then the log holds the layer descriptions that
        // Launcher builds.
        String startedLog = await(log, "Started ");
        assertTrue(startedLog.contains("Standard module layers configuration:"), startedLog);
        assertTrue(startedLog.contains("Boot layer: com.e1c.chassis.app.layers.api, com.e1c.chassis.app.service"), startedLog);
        assertTrue(startedLog.contains("Chassis layer: com.e1c.chassis.app.application"), startedLog);
        // stdout holds exactly the creation notice, because the instance directory was empty.
        assertEquals("Instance \"" + instance + "\" is empty. Creating an instance from template.\n", Files.readString(dir.resolve("first.out")));
        // The JVM warns on stderr when setSecurityManager is called, which shows that the
        // template's security.policy was found and put in force.
        assertTrue(Files.readString(dir.resolve("first.err")).contains("setSecurityManager has been called by com.e1c.chassis.app.security.policy.internal.ChassisPolicy"));
        assertTrue(Files.isRegularFile(instance.resolve("config").resolve("security.policy")));

        // destroy lets the shutdown hook run stop, and waitFor makes sure the process has ended
        // before the closing messages are read.
        first.destroy();
        first.waitFor();
        assertTrue(Files.readString(log).contains("Closing Chassis application context."));
        assertTrue(Files.readString(log).contains("Chassis application context closed."));

        // Deleting the log makes the next await wait for the second run's "Started " and not find
        // the first run's.
        Files.delete(log);
        Process second = start("second", instance.toString());
        await(log, "Started ");
        second.destroy();
        second.waitFor();
        // The second run finds the instance already populated, so it prints no creation notice.
        assertEquals("", Files.readString(dir.resolve("second.out")));
    }

    @Test
    void endsStartWithoutInstanceRoot() throws Exception {
        // With no instance argument, Launcher prints start's error to stderr and exits with status
        // 1.
        assertEquals(1, start("none").waitFor());
        assertTrue(Files.readString(dir.resolve("none.err")).contains("Launcher contract violation: instance.root must not be null"));
    }

    @Test
    void refusesToRunFromClassPath() throws Exception {
        List<URL> jars = new ArrayList<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(INSTALL.resolve("lib/layers/chassis"))) {
            for (Path jar : files) {
                jars.add(jar.toUri().toURL());
            }
        }

        // With the platform loader as parent, the application classes come only from these jars
        // and land in an unnamed module.
        try (URLClassLoader loader = new URLClassLoader(jars.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
            Object application = loader.loadClass("com.e1c.chassis.app.application.internal.ChassisSpringApplication")
                .getConstructor()
                .newInstance();
            InvocationTargetException e = assertThrows(InvocationTargetException.class, () -> application.getClass()
                .getMethod("start", Map.class, String[].class)
                .invoke(application, new HashMap<>(), new String[0]));
            assertEquals("Chassis component is running in a classpath.", e.getCause().getMessage());
        }
    }

    private Process start(String name, String... args) throws IOException {
        // Runs the current JVM with the boot-layer jars on the module path and the service module
        // as main module, then appends the test's arguments.
        List<String> command = new ArrayList<>(List.of(ProcessHandle.current().info().command().orElseThrow(), "--add-modules", "ALL-DEFAULT",
                "-p", INSTALL.resolve("lib/layers/boot").toString(), "-m", "com.e1c.chassis.app.service"));
        command.addAll(List.of(args));

        // Each run writes stdout and stderr to files named after it, such as first.out and
        // first.err.
        return new ProcessBuilder(command).redirectOutput(dir.resolve(name + ".out").toFile())
            .redirectError(dir.resolve(name + ".err").toFile())
            .start();
    }

    /**
     * Polls every 100 ms up to 600 times, about one minute, then fails the test.
     */
    private static String await(Path file, String text) throws Exception {
        for (int i = 0; i < 600; i++) {
            if (Files.exists(file) && Files.readString(file).contains(text)) {
                return Files.readString(file);
            }
            Thread.sleep(100);
        }
        throw new AssertionError("\"" + text + "\" not found in " + file);
    }
}
