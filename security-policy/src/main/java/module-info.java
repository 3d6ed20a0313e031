/**
 * Exports ChassisPolicy to the application module only.
 */
module com.e1c.chassis.app.security.policy {
    exports com.e1c.chassis.app.security.policy.internal to com.e1c.chassis.app.application;
}
