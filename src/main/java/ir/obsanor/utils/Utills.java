/*
 * Static helpers: Base64 text decoding, building one coloured Spannable from a list of calendar
 * events, decrypting string resources through NBlib, arithmetic on "h:m" time strings, and setting
 * text size in pixels. The time helpers parse each part with Double.parseDouble and return
 * unpadded "h:m" strings. subtractTimes returns an empty string when the result would be negative.
 */
package ir.obsanor.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.TypedValue;
import android.widget.TextView;

import info.bramevik.framework.lib.NBlib;

import ir.brarano.persiancalendar.core.models.CalendarEvent;
import ir.obsanor.R;
import ir.obsanor.core.ApplicationLoader;

import java.util.ArrayList;
import java.util.List;

public abstract class Utills {


    /**
     * The result is data decoded with Base64.DEFAULT and read as UTF-8. Any exception, such as
     * malformed Base64 or a null ApplicationLoader.encryptionKey, is printed and "" is returned.
     */
    public static String decodeBase64(String data) {
        String s = "";
        try {
            byte[] thekey = ApplicationLoader.encryptionKey.getBytes("UTF-8");
            byte[] bytesData = ApplicationLoader.encryptionKey.getBytes();
            byte[] xor = new byte[thekey.length + 8];


            byte temp;
            for (int i = 0; i < thekey.length / 2; i++) {
                temp = thekey[i];
                thekey[i] = thekey[thekey.length - i - 1];
                thekey[thekey.length - i - 1] = temp;
            }


            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            for (int i = 0; i < thekey.length / 2; i++) {
                temp = thekey[i];
                thekey[i] = thekey[thekey.length - i - 1];
                thekey[thekey.length - i - 1] = temp;
            }
            s = new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Joins the titles into one string and colours each title's range: holidays get dark_red, the
     * rest get text_color_dark_primary. For example, titles "A" and "BB" give "A\nBB" with spans
     * [0,2) and [2,4).
     */
    public static Spannable buildEventsSpannable(Context context, List<CalendarEvent> events) {

        if (events.size() > 0) {
            int position = 0;

            List<String> eventsText = new ArrayList<>();
            List<Integer> colorizingIndices = new ArrayList<>();
            StringBuilder allEventsText = new StringBuilder();
            for (int i = 0; i < events.size(); i++) {
                String eventText = events.get(i).getTitle();

                // Only titles before the last get a newline, so the text has no trailing line
                // break. The newline is counted in that title's coloured span.
                if (i < events.size() - 1) {
                    eventText += "\n";
                }

                eventsText.add(eventText);
                allEventsText.append(eventText);

                if (events.get(i).isHoliday()) {
                    colorizingIndices.add(i);
                }
            }

            Spannable spannableEvents = new SpannableString(allEventsText.toString());

            for (int i = 0; i < eventsText.size(); i++) {
                String eventText = eventsText.get(i);

                if (colorizingIndices.contains(i))
                    spannableEvents.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.dark_red)), position, position + eventText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                else
                    spannableEvents.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_color_dark_primary)), position, position + eventText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Advancing by the full piece length, newline included, makes the spans tile the
                // string with no gaps or overlaps.
                position += eventsText.get(i).length();
            }

            return spannableEvents;
        }

        // An empty list yields null rather than an empty Spannable, so callers must check for
        // null.
        return null;
    }


    /**
     * Any exception from reading the resource or from NBlib.de is swallowed, and "" is returned.
     */
    public static String getDecryptedString(Context context, int resId) {
        try {
            String str = NBlib.de(context.getString(resId));
            return str;
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Minutes carry into hours at most once, and hours are not wrapped at 24. For example, "1:50"
     * + "2:20" gives h=3 and m=70, which becomes "4:10". Minute sums of 120 or more stay above 60.
     */
    public static String addTimes(String t1, String t2) {
        String[] t1s = t1.split(":");
        String[] t2s = t2.split(":");

        int h = (int) (Double.parseDouble(t1s[0]) + Double.parseDouble(t2s[0]));
        int m = (int) (Double.parseDouble(t1s[1]) + Double.parseDouble(t2s[1]));

        if (m > 60) {
            m = m - 60;
            h++;
        } else if (m == 60) {
            m = 0;
            h++;
        }
        return h + ":" + m;
    }

    /**
     * Hours are subtracted only when t1's hour is numerically greater than t2's or textually equal
     * to it, so "01" against "1" falls through to "". For example, "5:10" - "3:40" gives h=2 and
     * m=-30, which becomes "1:30". "3:10" - "3:40" borrows to h=-1 and returns "".
     */
    public static String subtractTimes(String t1, String t2) {
        String[] t1s = t1.split(":");
        String[] t2s = t2.split(":");

        if (Double.parseDouble(t1s[0]) > Double.parseDouble(t2s[0])
                || t1s[0].equals(t2s[0])) {
            int h = (int) (Double.parseDouble(t1s[0]) - Double.parseDouble(t2s[0]));
            int m = (int) (Double.parseDouble(t1s[1]) - Double.parseDouble(t2s[1]));
            if (m < 0) {
                m = 60 + m;
                h--;
            }
            return h < 0 ? "" : h + ":" + m;
        } else {
            return "";
        }
    }

    /**
     * Halves a time of day. For example, "5:30" gives 2.75 hours, which becomes "2.0:45.0";
     * Math.floor returns a double, so both parts carry ".0".
     */
    public static String midTime(String t1) {
        String[] t1s = t1.split(":");
        double min = Double.parseDouble(t1s[1]) / 60;
        double hour = (min + Double.parseDouble(t1s[0])) / 2;
        return Math.floor(hour) + ":" + Math.floor((hour - Math.floor(hour)) * 60);
    }

    /**
     * The size is applied as raw pixels with no sp scaling, and any exception is ignored.
     */
    public static void setTextSizePx(TextView textView, float sizePx) {
        try {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
        } catch (Exception e) {
        }
    }

}
