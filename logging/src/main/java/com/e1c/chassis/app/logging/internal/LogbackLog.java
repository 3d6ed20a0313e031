/*
 * Replaces the running Logback configuration with the one in the given file, using Joran. A Joran
 * failure becomes a ConfigException that names the file and holds an InvalidConfigFormatException
 * with the parser's message.
 */
package com.e1c.chassis.app.logging.internal;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;

import com.e1c.chassis.app.logging.ILog;
import com.e1c.chassis.config.ConfigException;
import com.e1c.chassis.config.schema.InvalidConfigFormatException;

import java.nio.file.Path;

import org.slf4j.LoggerFactory;

public final class LogbackLog implements ILog {

    @Override
    public void configure(Path configFile) throws ConfigException {
        // The cast holds only when SLF4J is bound to Logback classic.
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Reset drops the current appenders and loggers, so the file replaces the old setup rather
        // than adding to it. A file that then fails leaves the earlier setup gone.
        context.reset();

        JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext(context);

        try {
            configurator.doConfigure(configFile.toFile());
        } catch (JoranException e) {
            // The cause, where there is one, is the parser's own error.
            Throwable parserError = e.getCause() != null ? e.getCause() : e;

            throw new ConfigException("Cannot apply logging configuration \"" + configFile + "\".",
                    new InvalidConfigFormatException(parserError.getMessage()));
        }
    }
}
