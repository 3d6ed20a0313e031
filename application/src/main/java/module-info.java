/**
 * Declares the application module. It depends on the chassis layer, lifecycle, logging, policy,
 * instance and i18n modules plus Spring Boot and SLF4J, and looks up layer-factory and log
 * providers through ServiceLoader.
 */
module com.e1c.chassis.app.application {
    requires java.sql;
    
    requires com.e1c.chassis.app.layers.api;
    requires com.e1c.chassis.app.lifecycle.api;
    requires com.e1c.chassis.app.logging;
    requires com.e1c.chassis.app.security.policy;
    requires com.e1c.chassis.app.instance;
    requires com.e1c.g5i18n;

    requires spring.boot.autoconfigure;
    requires spring.boot;
    requires org.slf4j;
    
    // Opens the internal package for deep reflection to only these modules, for example so Spring
    // can create and configure ChassisSpringApplication.
    opens com.e1c.chassis.app.application.internal to 
        spring.context,
        spring.beans,
        spring.core,
        com.e1c.g5i18n,
        com.e1c.chassis.app.service;
    
    // Without these uses clauses, ServiceLoader.load for these services fails with
    // ServiceConfigurationError in a named module.
    uses com.e1c.chassis.app.layers.api.IApplicationLayerFactory;
    uses com.e1c.chassis.app.logging.ILog;
}
