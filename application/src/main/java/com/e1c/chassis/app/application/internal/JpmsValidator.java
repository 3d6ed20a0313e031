/*
 * Refuses to start unless this code is loaded as a named, explicit module. On the classpath (the
 * unnamed module) or as an automatic module, it logs an error and throws an IllegalStateException.
 */
package com.e1c.chassis.app.application.internal;

import static com.e1c.chassis.app.application.internal.IMessagesList.Messages;

import org.slf4j.LoggerFactory;

final class JpmsValidator {

    void validate() {
        Module module = getClass().getModule();

        // isNamed is checked first because the unnamed module's getDescriptor returns null.
        if (module.isNamed() && ! module.getDescriptor().isAutomatic())
            return;

        LoggerFactory.getLogger(JpmsValidator.class).error(Messages.runningChassisInAClasspath());
        throw new IllegalStateException(Messages.runningChassisInAClasspath());
    }

}
