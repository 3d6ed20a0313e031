package com.e1c.chassis.app.layers.api;

/**
 * A module layer of the application. Its toString names the layer and its modules.
 */
public interface IApplicationLayer {
}
