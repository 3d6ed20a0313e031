/**
 * Exports the base helpers, such as GearsPreconditions.checkState.
 */
module com.e1c.chassis.gears {
    exports com.e1c.chassis.gears.base;
}
