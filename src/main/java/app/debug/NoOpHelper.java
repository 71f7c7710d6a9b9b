/*
 * Provides a static method with an empty body that does nothing.
 */
package app.debug;

public abstract class NoOpHelper {

    public static void doNothing() {}
}
