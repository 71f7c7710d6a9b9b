/*
 * Computes one day's prayer and solar times for the stored location and returns them as strings
 * and as Dates on that day. The constructor fixes the date, given or current, and reads the city
 * from NLocationManager. updateTimes then fills every time field through getPrayTime, which hands
 * items 0–6 to PrayTime with settings from AzanManager and derives item 7, midnight, from the
 * other times. The getters return null until updateTimes has run with a non-null city.
 */
package ir.obsanor.utils;

import android.content.Context;

import info.bramevik.framework.helper.NHelperDateUltimate;
import info.bramevik.framework.helper.NHelperString;

import ir.obsanor.azan.data.api.preference.AzanManager;
import ir.obsanor.data.api.preferences.NLocationManager;
import ir.obsanor.data.model.CityModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyPrayTime {
    private final Context context;
    private final PrayTime prayTime;
    /**
     * Passed unchanged to every PrayTime call as its format argument.
     */
    private final int timeFormat = 1;
    private final CityModel city;
    /**
     * The Date getters join this with a time and parse "yyyy/MM/dd HH:mm", so it must be in that
     * form for them to work.
     */
    private String date;
    private String fajr;
    private String sunrise;
    private String dhuhr;
    private String asr;
    private String maghrib;
    private String sunset;
    private String isha;
    private String midnight;
    private String timeZone;

    public MyPrayTime(final Context context, String date) {
        this.context = context;
        this.prayTime = new PrayTime();

        if (!NHelperString.isNullOrEmpty(date)) {
            this.date = date;
        } else {
            this.date = new NHelperDateUltimate().getCurrentDate();
        }

        // If this is null, updateTimes computes nothing.
        this.city = NLocationManager.getInstance(context).getLocation();
    }

    private Date parseDateTime(String dateTime) {
        // Locale.ENGLISH keeps ASCII digits whatever the device locale. A time that does not
        // match, such as "-----" or null, ends in the catch and returns null.
        DateFormat inDate = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.ENGLISH);
        try {
            return inDate.parse(dateTime);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private String getPrayTime(int item) {
        if (prayTime != null) {

            if (item < 7) {
                // Latitude and longitude are stored as strings; a non-numeric value throws
                // NumberFormatException out of updateTimes.
                return prayTime.getPrayerTimeString(Double.parseDouble(city.getLatitude()),
                        Double.parseDouble(city.getLongitude()),
                        AzanManager.getInstance(context).getLocalHour(), timeFormat,
                        AzanManager.getInstance(context).getMohasebeType(),
                        AzanManager.getInstance(context).getCalcuAsr(),
                        AzanManager.getInstance(context).getArzeJografi(),
                        item, this.date);
            } else {
                // computed from the other times, not by PrayTime
                String nightEnd = AzanManager.getInstance(context).getNimeshabType() == 1 ? getFajr() : getSunrise();
                // A night without that end (PrayTime's "-----" at high latitudes with no
                // adjustment) has no midnight either.
                if (!nightEnd.contains(":") || !getSunset().contains(":")) {
                    return "-----";
                }
                // Worked example with sunset 18:00 and fajr 05:00: start is 04:00, 24:00 − 17:00 =
                // 07:00, plus 04:00 is 11:00, half is 05:30, and plus sunset gives 23:30.
                String startTime = Utills.subtractTimes(nightEnd, "01:00");

                // The night runs from sunset to fajr (type 1) or to sunrise (type 2); midnight is
                // its middle. Both ends are taken one hour back, which leaves the length as is.
                String temp = Utills.addTimes(
                        Utills.midTime(Utills.addTimes(Utills.subtractTimes("24:00", Utills.subtractTimes(getSunset(), "01:00")), startTime)),
                        Utills.subtractTimes(getSunset(), "00:00"));

                // With sunset 20:00 and sunrise 06:00 the sum comes to "25:00", which prints as
                // "01:00".
                String[] times = temp.split(":");
                // The sum can run past midnight, so the hour is folded into 0..23; both parts get
                // two digits like the other times.
                return String.format(Locale.ENGLISH, "%02d:%02d",
                        Integer.parseInt(times[0]) % 24, Integer.parseInt(times[1]));
            }

        }

        return null;
    }

    /**
     * Order matters: item 7 reads fajr, sunrise and sunset, so it must run after items 0–6.
     */
    public void updateTimes() {
        // Without a city each field keeps its previous value, which is null on a fresh instance.
        if (city != null) {
            fajr = getPrayTime(0);
            sunrise = getPrayTime(1);
            dhuhr = getPrayTime(2);
            asr = getPrayTime(3);
            // PrayTime's order is ... Asr 3, Sunset 4, Maghrib 5, Isha 6.
            sunset = getPrayTime(4);
            maghrib = getPrayTime(5);
            isha = getPrayTime(6);
            midnight = getPrayTime(7);
            timeZone = city.getCity();
        }
    }


    public String getAsr() {
        return asr;
    }

    /**
     * Each Date getter joins the date with its time string and parses it, so a time of "-----" or
     * null gives null.
     */
    public Date getAsrDate() {
        return parseDateTime(date + " " + getAsr());
    }

    public String getTimeZone() {
        return timeZone;
    }

    public Date getDhuhrDate() {
        return parseDateTime(date + " " + getDhuhr());
    }

    public String getFajr() {
        return fajr;
    }

    public Date getFajrDate() {
        return parseDateTime(date + " " + getFajr());
    }

    public String getIsha() {
        return isha;
    }

    public Date getIshaDate() {
        return parseDateTime(date + " " + getIsha());
    }

    public String getSunset() {
        return sunset;
    }

    public Date getSunsetDate() {
        return parseDateTime(date + " " + getSunset());
    }

    public String getMidnight() {
        return midnight;
    }

    /**
     * A folded midnight such as "01:00" is parsed on the stored date, not the day after it.
     */
    public Date getMidnightDate() {
        return parseDateTime(date + " " + getMidnight());
    }

    public String getDhuhr() {
        return dhuhr;
    }

    public String getSunrise() {
        return sunrise;
    }

    public Date getSunriseDate() {
        return parseDateTime(date + " " + getSunrise());
    }

    public String getMaghrib() {
        return maghrib;
    }

    public Date getMaghribDate() {
        return parseDateTime(date + " " + getMaghrib());
    }
}
