/*
 * Exposes one static method with an empty body; calling it changes nothing.
 */
package app.locale;

public abstract class EmptyActionHelper {
    public static void doNothing() {}
}
