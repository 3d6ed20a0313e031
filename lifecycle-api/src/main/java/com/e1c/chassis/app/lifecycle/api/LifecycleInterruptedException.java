package com.e1c.chassis.app.lifecycle.api;

/**
 * A component's activation was interrupted.
 */
public class LifecycleInterruptedException extends RuntimeException {

    public LifecycleInterruptedException(String message) {
        super(message);
    }
}
