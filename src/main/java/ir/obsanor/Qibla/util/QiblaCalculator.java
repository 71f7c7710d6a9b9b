package ir.obsanor.Qibla.util;

// Qibla angle calculation (Kaaba is at Mecca, Saudi Arabia)
public abstract class QiblaCalculator {

    /**
     * Returns the initial great-circle bearing from this point to the Kaaba, in degrees clockwise
     * from true north.
     */
    public static double calculateQiblaAngle(double latitude, double longitude) {
        latitude = Math.toRadians(latitude);
        longitude = Math.toRadians(longitude);
        double kaabaLatitude = Math.toRadians(21.4225D);
        double longitudeDelta = Math.toRadians(39.8262D) - longitude;
        double angle = Math.toDegrees(Math.atan2(Math.sin(longitudeDelta), Math.cos(latitude) * Math.tan(kaabaLatitude) - Math.sin(latitude) * Math.cos(longitudeDelta)));
        // Normalize to the range [0, 360)
        return angle < 0.0D ? angle + 360.0D : angle;
    }
}
