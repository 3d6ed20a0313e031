/**
 * Exports the logging API and registers LogbackLog as the ServiceLoader provider of ILog.
 */
module com.e1c.chassis.app.logging {
    requires transitive com.e1c.chassis.config;
    requires logback.classic;
    requires logback.core;
    requires org.slf4j;
    requires java.xml;

    exports com.e1c.chassis.app.logging;

    provides com.e1c.chassis.app.logging.ILog with com.e1c.chassis.app.logging.internal.LogbackLog;
}
