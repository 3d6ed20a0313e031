package com.e1c.chassis.config.schema;

import com.e1c.chassis.config.ConfigException;

/**
 * A configuration file that its parser rejects. The message is the parser's own.
 */
public class InvalidConfigFormatException extends ConfigException {

    public InvalidConfigFormatException(String message) {
        super(message);
    }
}
