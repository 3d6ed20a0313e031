/**
 * Exports the configuration exceptions, including the parser-format one.
 */
module com.e1c.chassis.config {
    exports com.e1c.chassis.config;
    exports com.e1c.chassis.config.schema;
}
