package ir.obsanor.neopush.Notification;

/**
 * Thrown when notification data lacks required fields
 */
public class InvalidNotificationException extends Exception {
    /**
     * Carries no message; the only shown caller catches it and prints the stack trace.
     */
    public InvalidNotificationException() {
    }
}
