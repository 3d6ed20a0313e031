/*
 * Boots and shuts down the chassis Spring Boot context. start runs a fixed sequence: it checks
 * that the code runs as a named module, resolves the instance root, fills an empty instance from a
 * template, configures logging, logs the module layers, activates the security policy, and only
 * then runs Spring with the launcher properties registered as a bean. Logging is set up outside
 * the try block, so its own failures surface unchanged, while later failures are logged through
 * it. stop closes the context held in the volatile field, so a stop on another thread sees the
 * context that start stored.
 */
package com.e1c.chassis.app.application.internal;

import static com.e1c.chassis.app.application.internal.IMessagesList.Messages;

import com.e1c.chassis.app.instance.internal.LauncherProperties;
import com.e1c.chassis.app.layers.api.IApplicationLayer;
import com.e1c.chassis.app.layers.api.IApplicationLayerFactory;
import com.e1c.chassis.app.lifecycle.api.LifecycleActivationException;
import com.e1c.chassis.app.lifecycle.api.LifecycleInterruptedException;
import com.e1c.chassis.app.logging.ILog;
import com.e1c.chassis.app.logging.LogConfigurator;
import com.e1c.chassis.app.security.policy.internal.ChassisPolicy;
import com.e1c.chassis.config.ConfigException;
import com.e1c.chassis.config.schema.InvalidConfigFormatException;

import java.nio.file.Path;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;
import java.util.ServiceLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.Banner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.admin.SpringApplicationAdminJmxAutoConfiguration;
import org.springframework.boot.autoconfigure.jmx.JmxAutoConfiguration;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.io.DefaultResourceLoader;

@SpringBootApplication(exclude = { JmxAutoConfiguration.class, SpringApplicationAdminJmxAutoConfiguration.class })
public class ChassisSpringApplication {

    // Stays null until springApplication.run returns; stop skips closing while it is still null.
    private volatile ConfigurableApplicationContext context;

    public void start(Map<String, Object> launcherPropertiesMap, final String[] args) {
        // Fails fast with an IllegalStateException on the classpath or as an automatic module,
        // before any file or logging work.
        new JpmsValidator().validate();

        // ServiceLoader.load(Class) searches the thread context class loader, so this makes the
        // later ILog and layer-factory lookups start from this module's loader.
        Thread.currentThread().setContextClassLoader(ChassisSpringApplication.class.getClassLoader());

        // Writes the absolute, normalized path back into the map, so the LauncherProperties built
        // next, and InstanceCreator through it, read that normalized value.
        Path instanceRoot = configureInstanceRoot(launcherPropertiesMap);
        Path configRoot = instanceRoot.resolve("config");

        LauncherProperties launcherProperties = new LauncherProperties(launcherPropertiesMap);

        createInstanceFromTemplate(launcherProperties);

        // Kept outside the try so its ChassisSpringStartupException propagates as is instead of
        // being replaced by the generic unexpected-startup message.
        configureLogging(configRoot);

        try {
            logModulesConfiguration();

            // Runs before the Spring run, so the policy is activated before any bean is created.
            configurePolicy(instanceRoot, configRoot);

            DefaultResourceLoader resourceLoader = new DefaultResourceLoader(ChassisSpringApplication.class.getClassLoader());
            final SpringApplication springApplication = new SpringApplication(resourceLoader,
                    new Class<?>[] { ChassisSpringApplication.class });
            configureBanner(springApplication);
            // The initializer registers launcherProperties as a ready-made singleton named
            // "chassis.LauncherProperties" before the bean definitions are processed.
            springApplication.addInitializers(applicationContext -> applicationContext.getBeanFactory()
                .registerSingleton("chassis.LauncherProperties", launcherProperties));

            context = springApplication.run(args);
        } catch (LifecycleActivationException | LifecycleInterruptedException ex) {
            // Only the lifecycle exception's message is carried over; its stack trace is not
            // logged here.
            throw new ChassisSpringStartupException(ex.getMessage());
        } catch (Throwable th) {
            // An InterruptedException passes through unchanged instead of being logged and
            // wrapped.
            if (th instanceof InterruptedException) {
                throw th;
            }

            // The full stack trace goes to the log, while the thrown exception carries only the
            // generic message pointing to the log files.
            getLogger().error(Messages.unexpectedExceptionOnStartup(), th);

            throw new ChassisSpringStartupException(Messages.unexpectedExceptionOnStartup());
        }
    }

    private void createInstanceFromTemplate(LauncherProperties launcherProperties) {
        final InstanceCreator instanceCreator = new InstanceCreator(launcherProperties);
        instanceCreator.createInstance();
    }

    public void stop(final String[] args) {
        getLogger().info(Messages.closingApplicationContext());

        // Reads the volatile field once, so the null check and close act on the same instance.
        final ConfigurableApplicationContext c = context;
        if (c != null) {
            try {
                c.close();
            } catch (Throwable e) {
                // Logged only at debug level and then rethrown, so the caller decides how to
                // report it, and the "closed" message is not logged.
                getLogger().debug(Messages.errorClosingApplicationContext(), e);
                throw e;
            }
        }

        getLogger().info(Messages.applicationContextClosed());
    }

    // Uses the first IApplicationLayerFactory provider found; with none, nothing is logged. Layers
    // are logged in order: boot, then base if present, then chassis.
    private void logModulesConfiguration() {
        final IApplicationLayerFactory layerFactory = ServiceLoader.load(IApplicationLayerFactory.class)
            .findFirst()
            .orElse(null);

        if (layerFactory == null) {
            return;
        }

        getLogger().info(Messages.layersConfiguration());
        getLogger().info(layerFactory.bootLayer().toString());

        IApplicationLayer baseLayer = layerFactory.baseLayer();

        if (baseLayer != null) {
            getLogger().info(baseLayer.toString());
        }

        getLogger().info(layerFactory.chassisLayer().toString());
    }

    private void configurePolicy(Path instanceRoot, Path configRoot) {
        new ChassisPolicy(instanceRoot, configRoot).activate();
    }

    private void configureLogging(Path configRoot) {
        try {
            LogConfigurator logConfigurator = new LogConfigurator();
            // A missing ILog provider raises IllegalStateException rather than ConfigException, so
            // it escapes start without being wrapped.
            ILog log = ServiceLoader.load(ILog.class)
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("ILog service not found."));

            logConfigurator.configure(log, configRoot);

            //Disable Spring Boot logging configuration
            AccessController.doPrivileged((PrivilegedAction<String>) () -> {
                // doPrivileged lets the property be set with this code's own permissions when a
                // security manager restricts its callers.
                return System.setProperty("org.springframework.boot.logging.LoggingSystem", "none");
            });

        } catch (ConfigException e) {
            StringBuilder msg = new StringBuilder(e.getMessage());
            
            // Only an InvalidConfigFormatException cause adds its message, placed on a new line
            // after the ConfigException message; other causes are dropped from the text.
            if (e.getCause() instanceof InvalidConfigFormatException) {
                msg.append(System.lineSeparator())
                   .append(e.getCause().getMessage());
            }
            
            throw new ChassisSpringStartupException(msg.toString());
        }
    }

    private Path configureInstanceRoot(Map<String, Object> launcherProperties) {
        return InstanceRootConfigurer.configure(launcherProperties);
    }

    private void configureBanner(SpringApplication springApplication) {
        boolean enableBanner = AccessController.doPrivileged((PrivilegedAction<Boolean>) () -> {
            // Boolean.getBoolean is true only when the system property equals "true", ignoring
            // case; unset or any other value turns the banner off.
            return Boolean.getBoolean("e1c.enableChassisBanner");
        });

        if (enableBanner) {
            springApplication.setBanner(new ChassisBanner());
            // LOG mode sends the banner through the logger instead of the console.
            springApplication.setBannerMode(Banner.Mode.LOG);
        } else {
            springApplication.setBannerMode(Banner.Mode.OFF);
        }
    }

    private Logger getLogger() {
        return LoggerFactory.getLogger(ChassisSpringApplication.class);
    }
}
