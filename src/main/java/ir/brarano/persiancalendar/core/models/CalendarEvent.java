package ir.brarano.persiancalendar.core.models;

/**
 * An occasion of a calendar day; holidays are official days off.
 */
public class CalendarEvent {

    private final String title;
    private final boolean holiday;

    public CalendarEvent(String title, boolean holiday) {
        this.title = title;
        this.holiday = holiday;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHoliday() {
        return holiday;
    }
}
