package com.e1c.chassis.app.logging;

import com.e1c.chassis.config.ConfigException;

import java.nio.file.Path;

/**
 * The logging back end, found with ServiceLoader.
 */
public interface ILog {

    /**
     * Replaces the logging configuration with the one in the given file.
     */
    void configure(Path configFile) throws ConfigException;
}
