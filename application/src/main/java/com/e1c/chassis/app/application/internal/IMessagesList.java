/*
 * Declares the localizable messages used during startup, instance creation and shutdown. Each
 * method carries its default English text, where {0} marks where the argument goes, and Messages
 * is the instance LocalizableFactory creates for the interface.
 */
package com.e1c.chassis.app.application.internal;

import com.e1c.g5.i18n.DefaultString;
import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;

import java.nio.file.Path;

@Localizable
interface IMessagesList {

    /**
     * The shared instance that the other classes in this package import statically as Messages.
     */
    IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

    /**
     * InstanceRootConfigurer uses the three instance.root messages for an unparsable path, a path
     * that is not a directory, and any other failure while normalizing.
     */
    @DefaultString ("Value of launcher property \"instance.root\" is not a valid path, \"{0}\".") String instanceRootNotValidPath(String instanceRootPath);

    @DefaultString ("Value of launcher property \"instance.root\" does not point to a directory, \"{0}\".") String instanceRootNotDirectory(String instanceRootPath);

    @DefaultString ("Cannot convert value of launcher property \"instance.root\" to canonical view, \"{0}\".") String cannotConvertInstanceRootToCanonicalView(String instanceRootPath);

    @DefaultString ("Chassis component is running in a classpath.") String runningChassisInAClasspath();

    @DefaultString ("Closing Chassis application context.") String closingApplicationContext();

    @DefaultString ("Chassis application context closed.") String applicationContextClosed();

    @DefaultString ("Unexpected exception closing Chassis application context.") String errorClosingApplicationContext();
    
    @DefaultString ("Unexpected exception during Chassis application startup. See log files for details.") String unexpectedExceptionOnStartup();

    @DefaultString ("Standard module layers configuration:") String layersConfiguration();

    /**
     * InstanceCreator reports copy failures with this message, and emptiness-check failures with
     * the next one.
     */
    @DefaultString("Cannot create instance from template in \"{0}\".")
    String cannotCreateInstanceFromTemplate(String instanceDir);

    @DefaultString("Unable to determine whether an instance \"{0}\" is empty.")
    String unableToDetermineWhetherAnInstanceIsEmpty(String instanceDir);

    /**
     * The only message that takes a Path. InstanceCreator prints it to standard output unless
     * quiet is set.
     */
    @DefaultString("Instance \"{0}\" is empty. Creating an instance from template.")
    String instanceIsEmpty(Path instanceDir);
}
