package com.e1c.chassis.app.instance.internal;

import java.util.Map;

/**
 * Typed view of the properties that the launcher hands to the application.
 */
public final class LauncherProperties {

    private final Map<String, Object> properties;

    public LauncherProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    public <T> T get(String name, Class<T> type) {
        return type.cast(properties.get(name));
    }
}
