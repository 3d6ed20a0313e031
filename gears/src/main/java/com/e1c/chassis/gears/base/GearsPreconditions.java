package com.e1c.chassis.gears.base;

public final class GearsPreconditions {

    private GearsPreconditions() {
    }

    /**
     * Throws IllegalStateException with the message formatted by String.format when the state is
     * false.
     */
    public static void checkState(boolean state, String messageFormat, Object... args) {
        if (!state) {
            throw new IllegalStateException(String.format(messageFormat, args));
        }
    }
}
