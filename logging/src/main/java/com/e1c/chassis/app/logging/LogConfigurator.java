/*
 * Looks for logback.xml in configRoot and hands the file to the given ILog back end. If no regular
 * file is there, it throws ConfigException with the full path.
 */
package com.e1c.chassis.app.logging;

import com.e1c.chassis.config.ConfigException;

import java.nio.file.Files;
import java.nio.file.Path;

public class LogConfigurator {

    private static final String CONFIG_FILE_NAME = "logback.xml";

    public void configure(ILog log, Path configRoot) throws ConfigException {
        Path configFile = configRoot.resolve(CONFIG_FILE_NAME);

        // Directories and missing files fail here, before the back end resets anything.
        if (!Files.isRegularFile(configFile)) {
            throw new ConfigException("Logging configuration \"" + configFile + "\" not found.");
        }

        log.configure(configFile);
    }
}
