package ir.brarano.persiancalendar.core.models;

import ir.obsanor.utils.CalendarUtils;

/**
 * A day of the tabular Islamic (Hijri) calendar: months of 30 and 29 days in turn, the twelfth
 * getting a 30th day in 11 years of every 30 (2, 5, 7, 10, 13, 16, 18, 21, 24, 26, 29). Observed
 * months can start a day off; the user's offset setting shifts the date to match (applyOffset).
 */
public class IslamicDate extends TwelveMonthsYear {

    /** Julian day of 1 Muharram 1 AH counted from Friday 16 July 622 (Julian), the civil epoch. */
    private static final long CIVIL_EPOCH = 1948440;

    /** The astronomical reckoning starts the day before, on Thursday 15 July 622. */
    private final boolean astronomicalEpoch;

    public IslamicDate(int year, int month, int dayOfMonth) {
        super(year, month, dayOfMonth);
        astronomicalEpoch = false;
    }

    public IslamicDate(long jdn) {
        this(jdn, false);
    }

    public IslamicDate(long jdn, boolean astronomicalEpoch) {
        super(0, 0, 0);
        this.astronomicalEpoch = astronomicalEpoch;
        setJdn(jdn);
    }

    private long epoch() {
        return astronomicalEpoch ? CIVIL_EPOCH - 1 : CIVIL_EPOCH;
    }

    private long toJdn(int year, int month, int day) {
        return day + (long) Math.ceil(29.5 * (month - 1)) + (year - 1) * 354L
                + Math.floorDiv(3 + 11L * year, 30) + epoch() - 1;
    }

    private void setJdn(long jdn) {
        year = (int) Math.floorDiv(30 * (jdn - epoch()) + 10646, 10631);
        month = (int) Math.min(12, Math.ceil((jdn - 29 - toJdn(year, 1, 1)) / 29.5) + 1);
        dayOfMonth = (int) (jdn - toJdn(year, month, 1) + 1);
    }

    @Override
    public long toJdn() {
        return toJdn(year, month, dayOfMonth);
    }

    /**
     * Moves the date by the given number of days: later, or earlier when reverse is set.
     */
    public void applyOffset(int days, boolean reverse) {
        setJdn(toJdn() + (reverse ? -days : days));
    }

    @Override
    public String getMonthName() {
        return CalendarUtils.getIslamicMonthNames()[month - 1];
    }
}
