/*
 * Builds a module layer from lib/layers/chassis, next to the directory holding this class, and
 * loads ChassisSpringApplication from it by reflection. It then calls the application's start with
 * launcher properties and the raw arguments. If start fails, the cause's message goes to stderr
 * and the process exits with status 1. Otherwise a shutdown hook calls stop, and the main thread
 * waits until the process ends. chassisLayer() reads the static layer that main sets, so it relies
 * on main having run first.
 */
package com.e1c.chassis.app.service.internal;

import com.e1c.chassis.app.layers.api.IApplicationLayer;
import com.e1c.chassis.app.layers.api.IApplicationLayerFactory;

import java.lang.module.Configuration;
import java.lang.module.ModuleFinder;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Starts the application in a module layer of the install's lib/layers/chassis over the boot
 * layer, and stops it when the process is told to stop. Also the layers of this install, which
 * has no base layer.
 */
public final class Launcher implements IApplicationLayerFactory {

    private static final String APPLICATION_MODULE = "com.e1c.chassis.app.application";
    private static final String APPLICATION_CLASS = APPLICATION_MODULE + ".internal.ChassisSpringApplication";

    /**
     * Set once in main before the application starts, and read by chassisLayer().
     */
    private static volatile ModuleLayer chassisLayer;

    /**
     * The first argument is the instance directory; --quiet keeps the console silent.
     */
    public static void main(String[] args) throws Exception {
        // For example, a jar at install/lib/layers/boot/x.jar gives install/lib/layers/boot, and
        // resolveSibling below turns that into install/lib/layers/chassis.
        Path bootDir = Path.of(Launcher.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
        ModuleLayer bootLayer = ModuleLayer.boot();
        // Resolves from the application module as root, finding modules in the chassis directory
        // first, and binds so that service providers found there join the layer.
        Configuration configuration = bootLayer.configuration()
            .resolveAndBind(ModuleFinder.of(bootDir.resolveSibling("chassis")), ModuleFinder.of(), Set.of(APPLICATION_MODULE));
        // All modules of the layer share one class loader whose parent is the system loader.
        chassisLayer = bootLayer.defineModulesWithOneLoader(configuration, ClassLoader.getSystemClassLoader());

        Map<String, Object> launcherProperties = new HashMap<>();
        // With no arguments instance.root is null, which start rejects with the contract-violation
        // message.
        launcherProperties.put("instance.root", args.length > 0 ? Path.of(args[0]) : null);
        // quiet is true when any argument equals --quiet.
        launcherProperties.put("quiet", List.of(args).contains("--quiet"));

        // The service module does not require the application module, so the class is reachable
        // only through the new layer's loader.
        Object application = chassisLayer.findLoader(APPLICATION_MODULE).loadClass(APPLICATION_CLASS).getConstructor().newInstance();

        try {
            application.getClass().getMethod("start", Map.class, String[].class).invoke(application, launcherProperties, args);
        } catch (InvocationTargetException e) {
            // InvocationTargetException wraps what start threw, so its cause carries the message
            // meant for the user.
            System.err.println(e.getCause().getMessage());
            System.exit(1);
        }

        // The hook calls stop when the JVM shuts down, for example after the process is asked to
        // terminate.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                // The cast passes args as the single String[] parameter instead of spreading it as
                // varargs.
                application.getClass().getMethod("stop", String[].class).invoke(application, (Object) args);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }));

        // Runs until the process is told to stop.
        Thread.currentThread().join();
    }

    @Override
    public IApplicationLayer bootLayer() {
        return layer("Boot", ModuleLayer.boot());
    }

    @Override
    public IApplicationLayer baseLayer() {
        // This install has no base layer, which the interface allows to be null.
        return null;
    }

    @Override
    public IApplicationLayer chassisLayer() {
        return layer("Chassis", chassisLayer);
    }

    /**
     * Lists the layer's module names sorted and comma-joined, for example "Boot layer:
     * com.e1c.chassis.app.layers.api, com.e1c.chassis.app.service", then wraps that text in a
     * layer whose toString returns it.
     */
    private static IApplicationLayer layer(String name, ModuleLayer moduleLayer) {
        String description = name + " layer: " + moduleLayer.modules().stream()
            .map(Module::getName)
            .sorted()
            .collect(Collectors.joining(", "));

        return new IApplicationLayer() {
            @Override
            public String toString() {
                return description;
            }
        };
    }
}
