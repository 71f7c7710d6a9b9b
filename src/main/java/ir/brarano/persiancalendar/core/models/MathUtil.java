package ir.brarano.persiancalendar.core.models;

/**
 * Trigonometry on angles given in degrees, for the astronomical calendar arithmetic.
 */
public final class MathUtil {

    private MathUtil() {
    }

    public static double sinDegrees(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    public static double cosDegrees(double degrees) {
        return Math.cos(Math.toRadians(degrees));
    }

    public static double tanDegrees(double degrees) {
        return Math.tan(Math.toRadians(degrees));
    }
}
