package ir.obsanor.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * Computes the seven daily times from date, latitude, longitude and time zone, always in the order
 * Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha. Only getPrayerTimeString is public, and it
 * works on a fresh instance, so fields set on this instance never reach its result.
 */
public class PrayTime {

    // ---------------------- Calc Method Parameters --------------------

    private HashMap methodParams;

    // minute offsets for each of the seven times
    private int[] tuning;

    private int getJafariMethod() {
        return jafariMethod;
    }

    private void setJafariMethod(int jafariMethod) {
        this.jafariMethod = jafariMethod;
    }

    private int getKarachiMethod() {
        return karachiMethod;
    }

    private void setKarachiMethod(int karachiMethod) {
        this.karachiMethod = karachiMethod;
    }

    private int getIsnaMethod() {
        return isnaMethod;
    }

    private void setIsnaMethod(int isnaMethod) {
        this.isnaMethod = isnaMethod;
    }

    private int getMwlMethod() {
        return mwlMethod;
    }

    private void setMwlMethod(int mwlMethod) {
        this.mwlMethod = mwlMethod;
    }

    private int getUmmAlQuraMethod() {
        return ummAlQuraMethod;
    }

    private void setUmmAlQuraMethod(int ummAlQuraMethod) {
        this.ummAlQuraMethod = ummAlQuraMethod;
    }

    private int getEgyptianMethod() {
        return egyptianMethod;
    }

    private void setEgyptianMethod(int egyptianMethod) {
        this.egyptianMethod = egyptianMethod;
    }

    private int getTehranMethod() {
        return tehranMethod;
    }

    private void setTehranMethod(int tehranMethod) {
        this.tehranMethod = tehranMethod;
    }

    private int getGulfMethod() {
        return gulfMethod;
    }

    /**
     * These ids are the keys of methodParams. calcMethod must hold one of them, or the lookup
     * returns null and computeTimes throws a NullPointerException.
     */
    private int jafariMethod;
    private int karachiMethod;
    private int isnaMethod;
    private int mwlMethod;
    private int ummAlQuraMethod;
    private int egyptianMethod;
    private int tehranMethod;
    private int gulfMethod;
    // ---------------------- Calc Method------------------------
    private int calcMethod;

    // To set that Parameters
    private void setGulfMethod(int gulfMethod) {
        this.gulfMethod = gulfMethod;
    }



    // ---------------------- Juristic Method for Asr -----------------------

    private int shafiAsr;
    private int hanafiAsr;
    // ---------------------- Juristic Method for Asr-----------------------------
    private int asrJuristic;



    // ---------------------- Time Format -----------------------

    private int getFloatTimeFormat() {
        return floatTimeFormat;
    }

    private void setFloatTimeFormat(int floatTimeFormat) {
        this.floatTimeFormat = floatTimeFormat;
    }

    private int getTime12NsFormat() {
        return time12NsFormat;
    }

    private void setTime12NsFormat(int time12NsFormat) {
        this.time12NsFormat = time12NsFormat;
    }

    /**
     * formatTimes checks these ids as follows: 3 gives raw decimal hours, 1 gives 12-hour with
     * am/pm, and 2 gives 12-hour without a suffix. Any other value, including time12Format (0),
     * gives 24-hour "HH:mm".
     */
    private int time12Format;
    private int floatTimeFormat;
    private int time12NsFormat;
    private int time24Format;
    private int timeFormat;

    private int getTime24Format() {
        return time24Format;
    }

    private void setTime24Format(int time24Format) {
        this.time24Format = time24Format;
    }

    private int getTimeFormat() {
        return timeFormat;
    }

    // To set that Parameters
    private void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    private void setTime12Format(int time12Format) {
        this.time12Format = time12Format;
    }
    // ---------------------- Calc Method-----------------------
    private int getCalcMethod() {
        return calcMethod;
    }




    // ---------------------- Adjusting Methods for Higher Latitudes ----------------------

    private int noAdjustMethod;
    private int midnightAdjustMethod;
    private int oneSeventhAdjustMethod;
    private int angleAdjustMethod;



    /**
     * Any value other than noAdjustMethod makes adjustTimes call applyHighLatitudeAdjust. For ids
     * outside 1..3, nightPortion returns 0.
     */
    private int latitudeAdjustMethod;

    private int getLatitudeAdjustMethod() {
        return latitudeAdjustMethod;
    }



    // ---------------- Invalid Time Marker --------------------

    private String invalidTimeString;


    // ---------------------------- Dhuhr Time Minutes --------------------------

    private int dhuhrMinutes;

    private int getDhuhrMinutes() {
        return dhuhrMinutes;
    }

    // To set that Parameters
    private void setDhuhrMinutes(int dhuhrMinutes) {
        this.dhuhrMinutes = dhuhrMinutes;
    }

    // -------------------- Calculated Prayer -----------------------

    private int iterations;
    private double julianDate;
    private double latitude;
    private double longitude;
    private double timeZone;

    private ArrayList timeNames = new ArrayList<>();

    // ----------------- Constructors ------------------
    public PrayTime() {
        setCalcMethod(0);    // Default Method is Jafari
        setAsrJuristic(0);    // Default Juristic is Shafii
        setDhuhrMinutes(0);    // no minute are added to the dhuhr time
        setLatitudeAdjustMethod(1); // MidNight Method
        setTimeFormat(0); //Default Time Format is 24h
        setJafariMethod(0);
        setKarachiMethod(1);
        setIsnaMethod(2);
        setMwlMethod(3);
        setUmmAlQuraMethod(4);
        setEgyptianMethod(5);
        setTehranMethod(6);
        setGulfMethod(7);
        // juristic ids
        setShafiAsr(0);
        setHanafiAsr(1);
        //adjusting methods for higher latitudes
        setNoAdjustMethod(0);
        setMidnightAdjustMethod(1);
        setOneSeventhAdjustMethod(2);
        setAngleAdjustMethod(3);

        // time formats
        setTime12Format(0);
        setFloatTimeFormat(1);
        setTime12NsFormat(2);
        setTime24Format(3);


        // time names
        timeNames.add("Fajr");
        timeNames.add("Sunrise");
        timeNames.add("Dhuhr");
        timeNames.add("Asr");
        timeNames.add("Sunset");
        timeNames.add("Maghrib");
        timeNames.add("Isha");


        // invalid time
        this.invalidTimeString = "-----";

        // default number of iterations for computing prayer times
        setIterations(1);

        // default tuning offset
        this.tuning = new int[7];
        this.tuning[0] = 0;
        this.tuning[1] = 0;
        this.tuning[2] = 0;
        this.tuning[3] = 0;
        this.tuning[4] = 0;
        this.tuning[5] = 0;
        this.tuning[6] = 0;



        // initialize the calc methods parameters (fajr, isha and maghrib)
        this.methodParams = new HashMap<>();
        /*
         * {fajr angle,
         *  maghrib selector (0 = angle, 1 = minutes after sunset),
         *  maghrib angle or minutes,
         *  isha selector (0 = angle, 1 = minutes after maghrib),
         *  isha angle or minutes}
         */

        this.methodParams.put(getJafariMethod(), new double[]{16, 0, 4, 0, 14});
        // Keys are autoboxed Integers, so a lookup with the int from getCalcMethod matches by
        // value.
        this.methodParams.put(getKarachiMethod(), new double[]{18, 1, 0, 0, 18});
        this.methodParams.put(getIsnaMethod(), new double[]{15, 1, 0, 0, 15});
        this.methodParams.put(getMwlMethod(), new double[]{18, 1, 0, 0, 17});
        // The Isha selector here is 1, so 90 means 90 minutes after Maghrib, added as 1.5 h in
        // adjustTimes. computeTimes still passes 90 to computeTimeForAngle first, and adjustTimes
        // then overwrites that result.
        this.methodParams.put(getUmmAlQuraMethod(), new double[]{18.5, 1, 0, 1, 90});
        this.methodParams.put(getEgyptianMethod(), new double[]{19.5, 1, 0, 0, 17.5});
        this.methodParams.put(getTehranMethod(), new double[]{17.7, 0, 4.5, 0, 14});
        this.methodParams.put(getGulfMethod(), new double[]{18, 1, 0, 0, 17});
    }

    // Return prayer times for a given date
    private ArrayList getDatePrayerTimes(int year, int month, int day, double latitude, double longitude, double timeZone) {
        this.setLatitude(latitude);
        this.setLongitude(longitude);
        this.setTimeZone(timeZone);
        // julianDay returns the Julian date at midnight UT, which always ends in .5.
        this.setJulianDate(this.julianDay(year, month, day));
        // Shifts the date to the local meridian by longitude/360 of a day. For example, 45° east
        // gives 45 / 360 = 0.125 day, which is 3 h earlier.
        double lonDiff = longitude / (15.0 * 24.0);
        this.setJulianDate(getJulianDate() - lonDiff);
        return computeFormattedTimes();
    }

    // Return prayer times for a given date
    private ArrayList getTimesForCalendar(Calendar cal, double latitude, double longitude, double timeZone) {
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, while julianDay expects 1..12.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        return this.getDatePrayerTimes(year, month, day, latitude, longitude, timeZone);
    }


    /**
     * Returns {declination in degrees, equation of time in hours}. D counts days from the J2000.0
     * epoch (2451545.0).
     */
    private double[] computeSunPosition(double jDate) {
        double D = jDate - 2451545.0;
        double g = fixAngle(357.529 + 0.98560028 * D);
        double q = fixAngle(280.459 + 0.98564736 * D);
        double L = fixAngle(q + 1.915 * sinDeg(g) + 0.020 * sinDeg(2 * g));

        double e = 23.439 - 0.00000036 * D;

        // Dividing by 15 turns degrees into hours, since 360° equals 24 h.
        double RA = arctan2Deg((cosDeg(e) * sinDeg(L)), (cosDeg(L))) / 15;
        RA = fixHour(RA);

        double d = arcsinDeg(sinDeg(e) * sinDeg(L));
        // q/15 and RA both lie in 0..24, so EqT can come out near ±24 when they straddle the wrap.
        // The fixHour in computeDhuhrTime absorbs this.
        double EqT = q / 15 - RA;
        return new double[]{d, EqT};

    }


    // Compute equation of time
    private double equationOfTime(double jDate) {
        return computeSunPosition(jDate)[1];
    }

    // Compute declination angle of sun
    private double sunDeclination(double jDate) {
        return computeSunPosition(jDate)[0];
    }

    // Compute mid-day (Dhuhr, Zawal) time
    private double computeDhuhrTime(double time) {

        // Compute time for sun vertical position
        return fixHour(12 - equationOfTime(getJulianDate() + time));
    }


    // Compute the time at which sun reaches a specific angle below horizon
    private double computeTimeForAngle(double angle, double time) {

        // time is a fraction of a day added to the Julian date. angle is the sun's depression
        // below the horizon in degrees.
        double declination = sunDeclination(getJulianDate() + time);
        double noon = computeDhuhrTime(time);
        // If the sun never reaches the angle, as at high latitudes, the acos argument leaves [-1,
        // 1] and the result is NaN. applyHighLatitudeAdjust and the formatters both check for NaN.
        double t = arccosDeg((-sinDeg(angle) - sinDeg(declination) * sinDeg(getLatitude())) /
                (cosDeg(declination) * cosDeg(getLatitude()))) / 15.0;
        // An angle above 90 marks a morning event. Fajr passes 180 - 16 = 164, and because
        // sin(164°) = sin(16°) the hour angle is unchanged but is subtracted from noon.
        return noon + (angle > 90.0 ? -t : t);
    }

    // Compute asr time
    private double computeAsrTime(double factor, double time) {
        double declination = sunDeclination(getJulianDate() + time);
        // factor is the shadow-length multiple: 1 when asrJuristic is 0 and 2 when it is 1. arccot
        // yields the sun's altitude, and the minus sign turns it into a depression below 90, so
        // Asr lands after noon.
        double angle = -arccotDeg(factor + tanDeg(Math.abs(getLatitude() - declination)));
        return computeTimeForAngle(angle, time);
    }


    // Compute prayer times at given julian date
    private double[] computeTimes(double[] times) {

        // toDayFraction divides the passed array in place. For example, 5 h becomes 0.2083.
        double[] t = this.toDayFraction(times);

        double Fajr = this.computeTimeForAngle(180 - ((double[]) methodParams.get(getCalcMethod()))[0], t[0]);
        // 0.833° below the horizon marks sunrise and sunset. Passing 180 minus this value places
        // sunrise before noon.
        double Sunrise = this.computeTimeForAngle(180 - 0.833, t[1]);
        double Dhuhr = this.computeDhuhrTime(t[2]);
        double Asr = this.computeAsrTime(1 + this.getAsrJuristic(), t[3]);
        double Sunset = this.computeTimeForAngle(0.833, t[4]);
        // Indexes 2 and 4 are used as angles even when the selectors mean minutes. In that case
        // adjustTimes replaces both results.
        double Maghrib = this.computeTimeForAngle(((double[]) methodParams.get(getCalcMethod()))[2], t[5]);
        double Isha = this.computeTimeForAngle(((double[]) methodParams.get(getCalcMethod()))[4], t[6]);

        return new double[]{Fajr, Sunrise, Dhuhr, Asr, Sunset, Maghrib, Isha};
    }


    // Compute prayer times of a given day
    private double[] computeDayTimes() {
        // These are first guesses in hours. Each iteration re-evaluates the sun at the previous
        // estimate, and the default of 1 gives a single pass.
        double[] times = new double[]{5, 6, 12, 13, 18, 18, 18};
        for (int i = 0; i < this.getIterations(); i++) {
            times = this.computeTimes(times);

        }

        times = this.adjustTimes(times);


        return times;
    }

    /**
     * Compute prayer times
     *
     * @return The prayer times for a given date
     */
    private ArrayList computeFormattedTimes() {

        double[] times = this.computeDayTimes();

        ArrayList calculatedTimes = this.formatTimes(this.applyTuning(times));

        return calculatedTimes;
    }

    // Adjust times
    private double[] adjustTimes(double[] times) {
        for (int i = 0; i < times.length; i++) {
            // Converts local solar time to zone time. For example, longitude 51.4 with zone 3.5
            // gives 3.5 - 3.4267 = +0.0733 h, about 4.4 minutes.
            times[i] += this.getTimeZone() - this.getLongitude() / 15;

        }
        times[2] += this.getDhuhrMinutes() / 60;

        // With selector 1, Maghrib is sunset plus minutes/60. Methods storing 0 minutes get
        // Maghrib equal to sunset.
        if (((double[]) methodParams.get(getCalcMethod()))[1] == 1) { // Maghrib
            times[5] = times[4] + ((double[]) methodParams.get(getCalcMethod()))[2] / 60;

        }
        // This step must come after the Maghrib step because it reads times[5].
        if (((double[]) methodParams.get(getCalcMethod()))[3] == 1) { // Isha
            times[6] = times[5] + ((double[]) methodParams.get(getCalcMethod()))[4] / 60;
        }

        // Runs last, after the zone shift and minute offsets.
        if (this.getLatitudeAdjustMethod() != this.getNoAdjustMethod()) {
            times = this.applyHighLatitudeAdjust(times);
        }

        return times;
    }

    // Apply higher latitude adjust
    private double[] applyHighLatitudeAdjust(double[] times) {

        // Night length runs from sunset forward to sunrise. For example, sunset 18.5 and sunrise
        // 6.0 give 11.5 h.
        double nightTime = this.timeDiff(times[4], times[1]);

        // Adjust Fajr
        double FajrDiff = this.nightPortion(((double[]) methodParams.get(getCalcMethod()))[0]) * nightTime;

        // Fajr may be no earlier than sunrise minus portion × night, and NaN is always replaced.
        // With the midnight method, 0.5 × 11.5 = 5.75 h before a 6.0 sunrise gives 0.25.
        if (Double.isNaN(times[0]) || this.timeDiff(times[0], times[1]) > FajrDiff) {
            times[0] = times[1] - FajrDiff;
        }

        // Adjust Isha
        double IshaAngle = ((((double[]) methodParams.get(Integer.valueOf(getCalcMethod()))))[3] == 0) ? ((double[]) methodParams.get(Integer.valueOf(getCalcMethod())))[4] : 18;
        double IshaDiff = this.nightPortion(IshaAngle) * nightTime;
        if (Double.isNaN(times[6]) || this.timeDiff(times[4], times[6]) > IshaDiff) {
            times[6] = times[4] + IshaDiff;
        }

        // Adjust Maghrib
        double MaghribAngle = ((double[]) this.methodParams.get(Integer.valueOf(getCalcMethod())))[1] == 0 ? ((double[]) methodParams.get(Integer.valueOf(getCalcMethod())))[2] : 4;
        // When Maghrib is counted in minutes, 4° stands in for its angle.
        double MaghribDiff = this.nightPortion(MaghribAngle) * nightTime;
        if (Double.isNaN(times[5]) || this.timeDiff(times[4], times[5]) > MaghribDiff) {
            times[5] = times[4] + MaghribDiff;
        }

        return times;
    }

    // the night portion used for adjusting times in higher latitudes
    private double nightPortion(double angle) {
        // The angle method gives angle/60 of the night, so 18° gives 0.3. The midnight method
        // gives a half, and the one-seventh method gives 1/7.
        if (this.latitudeAdjustMethod == this.angleAdjustMethod) {
            return angle / 60.0;
        } else if (this.latitudeAdjustMethod == this.midnightAdjustMethod) {
            return 0.5;
        } else if (this.latitudeAdjustMethod == this.oneSeventhAdjustMethod) {
            return 0.14286;
        }

        return 0;
    }

    // convert hours to day portions
    private double[] toDayFraction(double[] timesInHours) {
        for (int i = 0; i < 7; i++) {
            timesInHours[i] /= 24.0;
        }

        return timesInHours;
    }


    // Julian day number of a Gregorian date
    private double julianDay(int year, int month, int Fday) {
        // January and February count as months 13 and 14 of the previous year.
        if (month <= 2) {
            year -= 1;
            month += 12;
        }

        double part1 = Math.floor(year / 100.0);
        double part2 = 2.0 - part1 + Math.floor(part1 / 4.0);
        double part3 = Math.floor(365.25 * (year + 4716));
        double part4 = Math.floor(30.6001 * (month + 1));

        // For example, 2000/1/1 becomes year 1999, month 13. That gives part2 = -13, part3 =
        // 2452653 and part4 = 428, so the result is 2451544.5.
        return (part2 + Fday + part3 + part4) - 1524.5;


    }

    /**
     * Forward distance from time1 to time2, wrapped into [0, 24). For example, timeDiff(23, 1) =
     * 2.
     */
    private double timeDiff(double time1, double time2) {
        return fixHour(time2 - time1);
    }

    // ---------------------- Trigonometric Functions -----------------------

    // range reduce angle in degrees.
    private double fixAngle(double degree) {
        // Wraps into [0, 360). For example, -30 becomes 330.
        degree = degree - 360 * (Math.floor(degree / 360.0));
        degree = degree < 0 ? degree + 360 : degree;
        return degree;
    }

    // range reduce hours to 0..23
    private double fixHour(double hour) {
        // Wraps into [0, 24). For example, -1.5 becomes 22.5.
        hour = hour - 24 * Math.floor(hour / 24.0);
        hour = hour < 0 ? hour + 24 : hour;
        return hour;
    }

    // radian to degree
    private double radToDeg(double radians) {
        return (180.0 * radians) / Math.PI;
    }

    // degree to radian
    private double degToRad(double degrees) {
        return (Math.PI * degrees) / 180.0;
    }

    // degree sin
    private double sinDeg(double degrees) {
        return Math.sin(degToRad(degrees));
    }

    // degree cos
    private double cosDeg(double degrees) {
        return Math.cos(degToRad(degrees));
    }

    // degree tan
    private double tanDeg(double degree) {
        return Math.tan(degToRad(degree));
    }

    // degree arcsin
    private double arcsinDeg(double degree) {
        return radToDeg(Math.asin(degree));
    }

    // degree arccos
    private double arccosDeg(double degree) {
        return radToDeg(Math.acos(degree));
    }

    // degree arccot
    private double arccotDeg(double x) {
        // atan2(1, x) keeps the result in (0°, 180°) and needs no division when x is 0.
        return radToDeg(Math.atan2(1.0, x));
    }

    // degree atan2
    private double arctan2Deg(double x, double y) {
        // Arguments go to Math.atan2 in the same order, so the first one is the numerator term.
        return radToDeg(Math.atan2(x, y));
    }

    // ---------------------- Set prayer Methods -----------------------

    private void setCalcMethod(int calcMethod) {
        this.calcMethod = calcMethod;
    }

    private int getAsrJuristic() {
        return this.asrJuristic;
    }

    // To set that Parameters
    private void setAsrJuristic(int asrJuristic) {
        this.asrJuristic = asrJuristic;
    }

    private void setShafiAsr(int shafiAsr) {
        this.shafiAsr = shafiAsr;
    }

    private void setHanafiAsr(int hanafiAsr) {
        this.hanafiAsr = hanafiAsr;
    }

    private int getNoAdjustMethod() {
        return this.noAdjustMethod;
    }

    // To set that Parameters
    private void setNoAdjustMethod(int noAdjustMethod) {
        this.noAdjustMethod = noAdjustMethod;
    }

    /**
     * Copies toffset.length entries. More than 7 entries throw ArrayIndexOutOfBoundsException, and
     * fewer leave the remaining entries unchanged.
     */
    private void setTuning(int[] toffset) {
        for (int i = 0; i < toffset.length; i++) {
            this.tuning[i] = toffset[i];
        }
    }

    /**
     * Adds whole minutes in place, so a tuning of 2 adds 0.0333 h. The offsets apply to zone time
     * because this runs after adjustTimes.
     */
    private double[] applyTuning(double[] offsetTimes) {
        for (int i = 0; i < offsetTimes.length; i++) {
            offsetTimes[i] = offsetTimes[i] + this.tuning[i] / 60.0;
        }

        return offsetTimes;
    }

    private void setMidnightAdjustMethod(int midnightAdjustMethod) {
        this.midnightAdjustMethod = midnightAdjustMethod;
    }

    private void setOneSeventhAdjustMethod(int oneSeventhAdjustMethod) {
        this.oneSeventhAdjustMethod = oneSeventhAdjustMethod;
    }

    private void setAngleAdjustMethod(int angleAdjustMethod) {
        this.angleAdjustMethod = angleAdjustMethod;
    }

    private void setLatitudeAdjustMethod(int latitudeAdjustMethod) {
        this.latitudeAdjustMethod = latitudeAdjustMethod;
    }


    // To set that Parameters
    private void setIterations(int numIterations) {
        iterations = numIterations;
    }

    // Return Longitude
    private double getLongitude() {
        return longitude;
    }

    // To set that Parameters
    private void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    // Return Latitude

    private double getLatitude() {
        return latitude;
    }

    private void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    // Return Time Zone
    private double getTimeZone() {
        return timeZone;
    }

    // To set that Parameters
    private void setTimeZone(double timeZone) {
        this.timeZone = timeZone;
    }

    private double getJulianDate() {
        return julianDate;
    }

    private void setJulianDate(double julianDate) {
        this.julianDate = julianDate;
    }


    private int getIterations() {
        return iterations;
    }


    private String formatTime12(double time, boolean noSuffix) {
        if (Double.isNaN(time)) {
            return this.invalidTimeString;
        }

        // Adding half a minute and wrapping turns 23.995 into 0.003, which prints as midnight.
        time = fixHour(time + 0.5 / 60); // round to the nearest minute
        int hours = (int) Math.floor(time);
        double minutes = Math.floor((time - hours) * 60);
        String suffix = hours >= 12 ? "pm" : "am";
        // Maps 0 to 12, 12 to 12 and 13 to 1.
        hours = (hours + 12 - 1) % 12 + 1;
        String output;
        if (noSuffix) {

            if (hours >= 0 && hours <= 9 && minutes >= 0 && minutes <= 9) {
                // Math.round turns the floored double into a long, so minutes print as "5" rather
                // than "5.0". Single digits get a leading zero, e.g. "07:05".
                output = "0" + hours + ":0" + Math.round(minutes);
            } else if (hours >= 0 && hours <= 9) {
                output = "0" + hours + ":" + Math.round(minutes);
            } else if (!(minutes < 0) && !(minutes > 9)) {
                output = hours + ":0" + Math.round(minutes);
            } else {
                output = hours + ":" + Math.round(minutes);
            }
            return output;
        } else {

            if (hours >= 0 && hours <= 9 && minutes >= 0 && minutes <= 9) {
                output = "0" + hours + ":0" + Math.round(minutes) + ' ' + suffix;
            } else if (hours >= 0 && hours <= 9) {
                output = "0" + hours + ":" + Math.round(minutes) + ' ' + suffix;
            } else if (!(minutes < 0) && !(minutes > 9)) {
                output = hours + ":0" + Math.round(minutes) + ' ' + suffix;
            } else {
                output = hours + ":" + Math.round(minutes) + ' ' + suffix;
            }

            return output;
        }

    }

    // convert float time to 24 h format
    private String formatTime24(double time) {
        if (Double.isNaN(time)) {
            return this.invalidTimeString;
        }
        time = fixHour(time + 0.5 / 60);
        // round to the nearest minute, so that e.g. 7.999999 becomes 08:00 instead of 07:59
        int hours = (int) Math.floor(time);
        double minutes = Math.floor((time - hours) * 60);
        String output;
        if (hours >= 0 && hours <= 9 && minutes >= 0 && minutes <= 9) {
            output = "0" + hours + ":0" + Math.round(minutes);
        } else if (hours >= 0 && hours <= 9) {
            output = "0" + hours + ":" + Math.round(minutes);
        } else if (minutes >= 0 && minutes <= 9) {
            output = hours + ":0" + Math.round(minutes);
        } else {
            output = hours + ":" + Math.round(minutes);
        }
        return output;

    }


    private ArrayList formatTimes(double[] times) {
        ArrayList result = new ArrayList<>();
        // The decimal branch uses String.valueOf, so values are not wrapped and NaN prints as
        // "NaN" rather than invalidTimeString. The other branch expects exactly seven entries.
        if (this.getTimeFormat() == this.getTime24Format()) {
            for (double time : times) result.add(String.valueOf(time));
        } else {
            for (var i = 0; i < 7; i++) {
                if (this.getTimeFormat() == this.getFloatTimeFormat()) {
                    result.add(this.formatTime12(times[i], false));
                } else if (this.getTimeFormat() == this.getTime12NsFormat()) {
                    result.add(this.formatTime12(times[i], true));
                } else {
                    result.add(this.formatTime24(times[i]));
                }
            }
        }

        return result;
    }

    /**
     * @param latitude  Latitude of your place
     * @param longitude Longitude of your place
     * @param timeZone  Time Zone of your place
     * @param format    format numbers: 0: 12 hours with am/pm, 1: 24 hours, 2: 12 hours without am/pm,
     *                  3: decimal hours
     * @param calcIndex numbers: 0: for Jafari Prayer Times Calculator, 1: for Tehran Prayer Times Calculator,
     *                  2: for Gulf Prayer Times Calculator, 3: for Karachi Prayer Times Calculator,
     *                  4: for Isna Prayer Times Calculator, 5: for Mwl Prayer Times Calculator,
     *                  6: for UmmAl Qura Prayer Times Calculator, 7: for Egyptian Prayer Times Calculator
     * @param juristic  numbers: 0: Shafi, 1: Hanafi
     * @param adjust    numbers: 0: None, 1: MidNight, 2: OneSeventh, 3: AngleBased
     * @param depend    index of the returned time: 0: Fajr, 1: Sunrise, 2: Dhuhr, 3: Asr, 4: Sunset,
     *                  5: Maghrib, 6: Isha
     * @param strDate   String of date like this: 2017/01/25
     */
    public String getPrayerTimeString(double latitude, double longitude, double timeZone, int format, int calcIndex,
                                      int juristic, int adjust, int depend, String strDate) {

        // Any code outside the listed cases keeps the constructor default: 24-hour output, Jafari,
        // Shafi Asr and the midnight adjustment.
        PrayTime prayers = new PrayTime();

        // set time format
        switch (format) {
            case 0: // 12 hours with am/pm
                // The public codes do not equal the format ids. Code 0 selects floatTimeFormat,
                // which renders as 12-hour with am/pm, and code 1 selects time12Format, which
                // renders as 24-hour.
                prayers.setTimeFormat(prayers.getFloatTimeFormat());
                break;

            case 1: // 24 hours
                prayers.setTimeFormat(prayers.time12Format);
                break;

            case 2: // 12 hours without am/pm
                prayers.setTimeFormat(prayers.getTime12NsFormat());
                break;

            case 3: // decimal hours
                prayers.setTimeFormat(prayers.getTime24Format());
                break;

        }

        // set calculation method
        switch (calcIndex) {
            // calcIndex order differs from the method ids. For example, index 1 selects Tehran,
            // whose id is 6.
            case 0: // for Jafari Prayer Times Calculator
                prayers.setCalcMethod(prayers.getJafariMethod());
                break;

            case 1: // for Tehran Prayer Times Calculator
                prayers.setCalcMethod(prayers.getTehranMethod());
                break;

            case 2: // for Gulf Prayer Times Calculator
                prayers.setCalcMethod(prayers.getGulfMethod());
                break;

            case 3: // for Karachi Prayer Times Calculator
                prayers.setCalcMethod(prayers.getKarachiMethod());
                break;

            case 4: // for Isna Prayer Times Calculator
                prayers.setCalcMethod(prayers.getIsnaMethod());
                break;

            case 5: // for Mwl Prayer Times Calculator
                prayers.setCalcMethod(prayers.getMwlMethod());
                break;

            case 6: // for UmmAl Qura Prayer Times Calculator
                prayers.setCalcMethod(prayers.getUmmAlQuraMethod());
                break;

            case 7: // for Egyptian Prayer Times Calculator
                prayers.setCalcMethod(prayers.getEgyptianMethod());
                break;
        }


        // set juristic method for Asr
        switch (juristic) {
            case 0: // for Shafi
                prayers.setAsrJuristic(prayers.shafiAsr);
                break;

            case 1: // for Hanafi
                prayers.setAsrJuristic(prayers.hanafiAsr);
                break;
        }


        // set adjusting method
        switch (adjust) {
            case 0: // for None
                prayers.setLatitudeAdjustMethod(prayers.getNoAdjustMethod());
                break;

            case 1: // for MidNight
                prayers.setLatitudeAdjustMethod(prayers.midnightAdjustMethod);
                break;

            case 2: // for OneSeventh
                prayers.setLatitudeAdjustMethod(prayers.oneSeventhAdjustMethod);
                break;

            case 3: // for AngleBased
                prayers.setLatitudeAdjustMethod(prayers.angleAdjustMethod);
                break;
        }



        // set date; on a parse error the current date is used
        DateFormat inputformat = new SimpleDateFormat("yyyy/MM/dd");
        Calendar cal = Calendar.getInstance();
        try {
            // On a parse failure, cal keeps the current date. SimpleDateFormat is lenient by
            // default, so an out-of-range month or day rolls over instead of failing.
            cal.setTime(inputformat.parse(strDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        prayers.setTuning(new int[7]);
        // depend outside 0..6 throws IndexOutOfBoundsException.
        return (String) prayers.getTimesForCalendar(cal, latitude, longitude, timeZone).get(depend);
    }
}
