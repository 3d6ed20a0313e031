/*
 * An unchecked startup failure carrying only a message; start throws it in place of the underlying
 * cause.
 */
package com.e1c.chassis.app.application.internal;

public final class ChassisSpringStartupException extends RuntimeException {

    public ChassisSpringStartupException(String message) {
        super(message);
    }
}
