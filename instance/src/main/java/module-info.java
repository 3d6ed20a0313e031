/**
 * Opens the internal LauncherProperties package to the application module only.
 */
module com.e1c.chassis.app.instance {
    requires transitive com.e1c.chassis.gears;

    exports com.e1c.chassis.app.instance.internal to com.e1c.chassis.app.application;
}
