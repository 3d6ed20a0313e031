/**
 * Stand-in for the i18n library: each message is its default text, with {0} filled from the
 * argument.
 */
module com.e1c.g5i18n {
    exports com.e1c.g5.i18n;
}
