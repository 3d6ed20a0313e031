package com.e1c.chassis.app.layers.api;

/**
 * The standard module layers of the application, provided by the launcher.
 */
public interface IApplicationLayerFactory {

    IApplicationLayer bootLayer();

    /**
     * Null when the install has no base layer.
     */
    IApplicationLayer baseLayer();

    IApplicationLayer chassisLayer();
}
