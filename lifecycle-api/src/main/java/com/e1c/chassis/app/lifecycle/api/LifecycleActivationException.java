package com.e1c.chassis.app.lifecycle.api;

/**
 * A component failed to activate.
 */
public class LifecycleActivationException extends RuntimeException {

    public LifecycleActivationException(String message) {
        super(message);
    }
}
