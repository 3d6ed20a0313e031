package com.e1c.chassis.config;

/**
 * A configuration that is missing or cannot be applied.
 */
public class ConfigException extends Exception {

    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
