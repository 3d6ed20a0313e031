/**
 * Exports the module layer interfaces that Launcher implements.
 */
module com.e1c.chassis.app.layers.api {
    exports com.e1c.chassis.app.layers.api;
}
