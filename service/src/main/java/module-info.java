/**
 * Registers Launcher as the provider of IApplicationLayerFactory.
 */
module com.e1c.chassis.app.service {
    requires com.e1c.chassis.app.layers.api;

    provides com.e1c.chassis.app.layers.api.IApplicationLayerFactory with com.e1c.chassis.app.service.internal.Launcher;
}
