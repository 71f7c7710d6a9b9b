package ir.brarano.persiancalendar.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ir.brarano.persiancalendar.core.models.CalendarEvent;
import ir.brarano.persiancalendar.core.models.CivilDate;
import ir.brarano.persiancalendar.core.models.IslamicDate;
import ir.brarano.persiancalendar.core.models.PersianDate;
import ir.brarano.persiancalendar.helpers.DateConverter;
import ir.obsanor.utils.Preference;

/**
 * The settings, listeners and data of a PersianCalendarView: today, month names, the events of a
 * day and the colours, font and direction of the grid.
 */
public class PersianCalendarHandler {

    public interface OnDayClickedListener {
        void onClick(PersianDate date);
    }

    public interface OnDayLongClickedListener {
        void onLongClick(PersianDate date);
    }

    public interface OnMonthChangedListener {
        void onChanged(PersianDate date);
    }

    /** Direction modes: right to left (Persian) or left to right. */
    public static final int DIRECTION_RTL = 0;
    public static final int DIRECTION_LTR = 2;

    /** The events file shipped with the app: type (Iran, Islamic, International), month, day, title, holiday. */
    private static final String EVENTS_ASSET = "calendar_events.json";

    private final Context context;
    private final Runnable onStyleChanged;
    private JSONArray events;

    private OnDayClickedListener onDayClickedListener;
    private OnDayLongClickedListener onDayLongClickedListener;
    private OnMonthChangedListener onMonthChangedListener;
    private int highlightColor = Color.parseColor("#1E88E5");
    private int dayColor = Color.parseColor("#DE000000");
    private int dayNameColor = Color.parseColor("#8A000000");
    private int secondaryColor = Color.parseColor("#D32F2F");
    private Typeface typeface;
    private boolean eventsHighlighted = true;
    private int directionMode = DIRECTION_RTL;

    /**
     * onStyleChanged redraws the grid after a colour, font or mode changes.
     */
    public PersianCalendarHandler(Context context, Runnable onStyleChanged) {
        this.context = context;
        this.onStyleChanged = onStyleChanged;
    }

    public PersianDate getToday() {
        Calendar now = Calendar.getInstance();
        return new PersianDate(new CivilDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH)).toJdn());
    }

    public CharSequence getMonthName(PersianDate date) {
        return date.getMonthName();
    }

    /**
     * The occasions of the day in the calendars the user shows (Preference.getCalendarTypes):
     * Iranian ones by the Persian date, Islamic ones by the Hijri date with the user's offset,
     * international ones by the Gregorian date.
     */
    public List<CalendarEvent> getEvents(PersianDate date) {
        List<CalendarEvent> result = new ArrayList<>();
        String types = Preference.getCalendarTypes(context);
        IslamicDate islamic = DateConverter.toIslamicDate(context, date);
        CivilDate civil = new CivilDate(date.toJdn());
        JSONArray all = loadEvents();
        for (int i = 0; i < all.length(); i++) {
            JSONObject event = all.optJSONObject(i);
            String type = event.optString("type");
            if (!types.contains("," + type)) {
                continue;
            }
            int month = "Islamic".equals(type) ? islamic.getMonth()
                    : "International".equals(type) ? civil.getMonth() : date.getMonth();
            int day = "Islamic".equals(type) ? islamic.getDayOfMonth()
                    : "International".equals(type) ? civil.getDayOfMonth() : date.getDayOfMonth();
            if (event.optInt("month") == month && event.optInt("day") == day) {
                result.add(new CalendarEvent(event.optString("title"), event.optBoolean("holiday")));
            }
        }
        return result;
    }

    public boolean isHoliday(PersianDate date) {
        for (CalendarEvent event : getEvents(date)) {
            if (event.isHoliday()) {
                return true;
            }
        }
        return false;
    }

    private JSONArray loadEvents() {
        if (events == null) {
            try (InputStream in = context.getAssets().open(EVENTS_ASSET)) {
                events = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
                events = new JSONArray();
            }
        }
        return events;
    }

    public void setOnDayClickedListener(OnDayClickedListener listener) {
        onDayClickedListener = listener;
    }

    public void setOnDayLongClickedListener(OnDayLongClickedListener listener) {
        onDayLongClickedListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        onMonthChangedListener = listener;
    }

    public OnDayClickedListener getOnDayClickedListener() {
        return onDayClickedListener;
    }

    public OnDayLongClickedListener getOnDayLongClickedListener() {
        return onDayLongClickedListener;
    }

    public OnMonthChangedListener getOnMonthChangedListener() {
        return onMonthChangedListener;
    }

    /** Today's mark and the selected day's ring. */
    public void setHighlightColor(int color) {
        highlightColor = color;
        onStyleChanged.run();
    }

    /** The day numbers. */
    public void setDayColor(int color) {
        dayColor = color;
        onStyleChanged.run();
    }

    /** The week day initials above the grid. */
    public void setDayNameColor(int color) {
        dayNameColor = color;
        onStyleChanged.run();
    }

    /** Fridays, and holidays when events are highlighted. */
    public void setSecondaryColor(int color) {
        secondaryColor = color;
        onStyleChanged.run();
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        onStyleChanged.run();
    }

    /** Whether holidays are coloured in the grid like Fridays. */
    public void setEventsHighlighted(boolean highlighted) {
        eventsHighlighted = highlighted;
        onStyleChanged.run();
    }

    public void setDirectionMode(int mode) {
        directionMode = mode;
        onStyleChanged.run();
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public int getDayColor() {
        return dayColor;
    }

    public int getDayNameColor() {
        return dayNameColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public boolean isEventsHighlighted() {
        return eventsHighlighted;
    }

    public int getDirectionMode() {
        return directionMode;
    }
}
