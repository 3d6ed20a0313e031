/*
 * Tests ChassisSpringApplication by calling start with a launcher-properties map and a
 * --spring.main.sources argument that names a nested class, then checking the context, the
 * exception messages and the log file. Each test writes config/logback.xml into a fresh temporary
 * instance root, and the log is read back from logs/test.log under that root. Probe.context is
 * static, so it holds the last context that Spring created with Probe, across tests.
 */
package com.e1c.chassis.app.application.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.chassis.app.instance.internal.LauncherProperties;
import com.e1c.chassis.app.lifecycle.api.LifecycleActivationException;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;

class ChassisSpringApplicationTest {

    /**
     * The message-only pattern puts one message per line, so assertions can match exact text such
     * as the two closing messages. log() reads the file at instance/logs/test.log, so the tests
     * rely on ${instance.root} expanding to the temporary instance root.
     */
    private static final String LOGBACK_XML = "<configuration><appender name=\"FILE\" class=\"ch.qos.logback.core.FileAppender\">"
            + "<file>${instance.root}/logs/test.log</file><encoder><pattern>%msg%n</pattern></encoder></appender>"
            + "<root level=\"INFO\"><appender-ref ref=\"FILE\"/></root></configuration>";

    /**
     * JUnit creates a new directory for each test, so files from one test never reach another.
     */
    @TempDir
    Path instance;

    /**
     * JUnit Jupiter creates a new test instance for each method by default, so every test starts
     * with an unused application.
     */
    private final ChassisSpringApplication application = new ChassisSpringApplication();

    /** Registered through spring.main.sources; keeps the context it is created in. */
    static class Probe {
        /**
         * Spring constructs Probe itself, so this static field is the test's only way to reach the
         * context.
         */
        static ConfigurableApplicationContext context;

        Probe(ConfigurableApplicationContext context) {
            Probe.context = context;
        }
    }

    /**
     * Fails on refresh with the lifecycle exception whose message start is expected to report
     * unchanged.
     */
    static class LifecycleFailure implements ApplicationListener<ContextRefreshedEvent> {
        @Override
        public void onApplicationEvent(ContextRefreshedEvent event) {
            throw new LifecycleActivationException("Component cannot activate.");
        }
    }

    /**
     * Fails with an ordinary exception, which start is expected to replace with a generic message
     * and to log in full.
     */
    static class UnexpectedFailure implements ApplicationListener<ContextRefreshedEvent> {
        @Override
        public void onApplicationEvent(ContextRefreshedEvent event) {
            throw new IllegalArgumentException("Component is broken.");
        }
    }

    @Test
    void startsWithLauncherPropertiesAndStops() throws IOException {
        writeLogbackXml(LOGBACK_XML);
        // Passes a path relative to the working directory, so the assertion below checks that
        // instance.root is made absolute and normalized.
        Path relativeRoot = Path.of("").toAbsolutePath().relativize(instance);
        // The banner property is cleared in finally so later tests start without the banner;
        // endsStartOnComponentFailures checks that it is absent.
        System.setProperty("e1c.enableChassisBanner", "true");
        try {
            start(relativeRoot, Probe.class);
        } finally {
            System.clearProperty("e1c.enableChassisBanner");
        }

        assertTrue(Probe.context.isActive());
        LauncherProperties launcherProperties = Probe.context.getBean("chassis.LauncherProperties", LauncherProperties.class);
        assertEquals(instance.toAbsolutePath().normalize(), launcherProperties.get("instance.root", Path.class));

        application.stop(new String[0]);

        assertFalse(Probe.context.isActive());
        String log = log();
        // "|____|" is part of the banner text that ends up in the log.
        assertTrue(log.contains("|____|"), log);
        assertTrue(log.contains("Closing Chassis application context.\nChassis application context closed."), log);
    }

    @Test
    void rejectsBadInstanceRoot() {
        // A Path whose toString gives "bad" and whose every other method throws
        // InvalidPathException, so validation fails on first use and the message can quote "bad".
        Path invalidPath = (Path) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Path.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("toString")) {
                        return "bad";
                    }
                    throw new InvalidPathException("bad", "test");
                });

        // Covers null, a String that is not a Path, a path that does not exist, and a path that
        // cannot be used at all.
        assertEquals("Launcher contract violation: instance.root must not be null", startFailure(null));
        assertEquals("Launcher contract violation: instance.root must be instance of Path", startFailure("dir"));
        assertEquals("Value of launcher property \"instance.root\" does not point to a directory, \"" + instance.resolve("x") + "\".",
                startFailure(instance.resolve("x")));
        assertEquals("Value of launcher property \"instance.root\" is not a valid path, \"bad\".", startFailure(invalidPath));
    }

    @Test
    void stopsOnLoggingConfigurationErrors() throws IOException {
        Path configFile = instance.resolve("config").resolve("logback.xml");
        // The instance exists but holds no config/logback.xml, so LogConfigurator rejects it
        // before Logback is touched.
        assertEquals("Logging configuration \"" + configFile + "\" not found.", startFailure(instance));

        // Truncated XML; the expected message puts the parser's error on a second line after the
        // configuration path.
        writeLogbackXml("<configuration>");
        assertEquals("Cannot apply logging configuration \"" + configFile + "\"." + System.lineSeparator()
                + "XML document structures must start and end within the same entity.", startFailure(instance));
    }

    @Test
    void endsStartOnComponentFailures() throws IOException {
        writeLogbackXml(LOGBACK_XML);

        assertEquals("Component cannot activate.",
                assertThrows(ChassisSpringStartupException.class, () -> start(instance, LifecycleFailure.class)).getMessage());
        // The lifecycle failure should not produce Spring's "Application run failed" entry.
        assertFalse(log().contains("Application run failed"), log());

        assertEquals("Unexpected exception during Chassis application startup. See log files for details.",
                assertThrows(ChassisSpringStartupException.class, () -> start(instance, UnexpectedFailure.class)).getMessage());
        // The full exception is in the log, while the message names only the log files.
        assertTrue(log().contains("java.lang.IllegalArgumentException: Component is broken."), log());
        assertFalse(log().contains("|____|"), log());
    }

    /**
     * Takes an Object so the contract checks can be given values that are null or not a Path.
     */
    private void start(Object instanceRoot, Class<?> source) {
        Map<String, Object> launcherProperties = new HashMap<>();
        launcherProperties.put("instance.root", instanceRoot);
        // quiet keeps the console silent during tests.
        launcherProperties.put("quiet", true);
        application.start(launcherProperties, new String[] { "--spring.main.sources=" + source.getName() });
    }

    /**
     * Uses Probe as the source and returns the message of any RuntimeException that start throws.
     */
    private String startFailure(Object instanceRoot) {
        return assertThrows(RuntimeException.class, () -> start(instanceRoot, Probe.class)).getMessage();
    }

    private void writeLogbackXml(String text) throws IOException {
        Files.createDirectories(instance.resolve("config"));
        Files.writeString(instance.resolve("config").resolve("logback.xml"), text);
    }

    private String log() throws IOException {
        return Files.readString(instance.resolve("logs").resolve("test.log"));
    }
}
