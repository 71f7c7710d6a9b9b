/*
 * Converts between Julian day numbers and Persian year, month and day by finding each year's first
 * day astronomically rather than from a table. persianToJulianDay estimates a day count inside the
 * wanted year. findYearStart then searches near that count for the first day whose solarLongitude,
 * taken at the time timeForDate gives, lies between 0 and 2 degrees, and returns the day before
 * it. The day-of-year offset is added to that result. toDateParts runs the other way: it finds the
 * start of the year holding the day, rounds that start into a year number, and asks
 * persianToJulianDay for that year's first day to get the day of year.
 */
package ir.brarano.persiancalendar.core.models.persian;

import ir.brarano.persiancalendar.core.models.CivilDate;
import ir.brarano.persiancalendar.core.models.MathUtil;
import ir.brarano.persiancalendar.core.models.PersianDate;

public abstract class AlgorithmicConverter {

    // 1721426 turns a Julian day into a day count from the Gregorian epoch
    private static final long start1810Jd = new CivilDate(1810, 1, 1).toJdn() - 1721426L;

    private static final long start1900Jd = new CivilDate(1900, 1, 1).toJdn() - 1721426L;

    private static final double[] deltaTCoefficients = {-0.00002, 0.000297, 0.025184, -0.181133, 0.553040, -0.861938, 0.677066, -0.212591};

    private static final double[] periodicTerms = {
            -0.000009,
            0.003844,
            0.083563,
            0.865736,
            4.867575,
            15.845535,
            31.332267,
            38.291999,
            28.316289,
            11.636204,
            2.043794
    };

    private static final double[] longitudeCoefficients = {
            8.118780842,
            -0.005092142,
            0.003336121,
            -0.0000266484
    };

    private static final double[] ascendingNodeCoefficients = {
            196.58333,
            -4.0675,
            0.0219167
    };

    /**
     * The coefficient arrays are read by evaluatePolynomial in ascending powers, with index 0 as
     * the constant term.
     */
    private static final double[] meanLongitudeCoefficients = {
            280.46645,
            36000.76983,
            0.0003032
    };

    private static final double[] meanAnomalyCoefficients = {
            357.5291,
            35999.0503,
            -0.0001559,
            -0.00000048
    };

    private static final double[] eccentricityCoefficients = {
            0.016708617,
            -0.000042037,
            -0.0000001236
    };

    /**
     * Each entry is converted once, at class load, from degrees, arcminutes and arcseconds to
     * degrees; the first becomes 23 + (26 + 21.448/60)/60, about 23.439291.
     */
    private static final double[] obliquityCoefficients = {
            dmsToDegrees(23, 26, 21.448),
            dmsToDegrees(0, 0, -46.815),
            dmsToDegrees(0, 0, -0.00059),
            dmsToDegrees(0, 0, 0.001813)
    };

    private static final double[] moonNodeCoefficients = {
            124.90,
            -1934.134,
            0.002063
    };

    private static final double[] moonMeanLongitudeCoefficients = {
            201.11,
            72001.5377,
            0.00057
    };

    /**
     * c is a century count from julianCenturies; Math.toRadians is needed because Math.cos takes
     * radians while the angle is built in degrees.
     */
    private static double aberration(double c) {
        return 0.0000974 * Math.cos(Math.toRadians(177.63 + 35999.01848 * c)) - 0.005575;
    }

    /**
     * The sign of sec carries through, so (0, 0, -46.815) gives about -0.0130042.
     */
    private static double dmsToDegrees(int deg, int min, double sec) {
        return deg + (min + sec / 60) / 60;
    }

    /**
     * Turns degrees into fractions of a full turn; 52.5 becomes about 0.1458333.
     */
    private static double toCycles(double d) {
        return d / 360.0;
    }
    /**
     * correctionTerm never returns more than 0.5, so the result is at least guess - 0.5.
     */
    private static double sunTimeCorrection(double guess, double angle) {
        return guess - correctionTerm(guess - toCycles(angle));
    }

    /**
     * Maps the signed range from normalizeSigned onto 0 to 360, so -10 becomes 350; only one turn
     * is added, so inputs below -360 would stay negative.
     */
    private static double ensurePositiveAngle(double s) {
        return s < 0 ? s + 360.0 : s;
    }

    /**
     * Sums a linear term in centuries, the zeroTerm periodic sum scaled by a fixed factor,
     * aberration and nutationCorrection, then wraps the total into -180 up to 180; findYearStart
     * treats a result from 0 to 2 as the year's start.
     */
    private static double solarLongitude(double jd) {
        double c = julianCenturies(jd);
        return normalizeSigned(
                36000.76953744 * c +
                        282.7771834 +
                        zeroTerm(c) * 5.729577951308232e-06 +
                        aberration(c) +
                        nutationCorrection(c)
        );
    }

    /**
     * Evaluates the mean longitude, mean anomaly and eccentricity polynomials and the mean
     * obliquity at julianCenturies(c), then combines their sines and cosines, with y as the
     * squared tangent of half the obliquity, and divides the sum by a constant.
     */
    private static double correctionTerm(double c) {
        double jd = julianCenturies(c);
        double x = evaluatePolynomial(meanLongitudeCoefficients, jd);
        double anomaly = evaluatePolynomial(meanAnomalyCoefficients, jd);
        double eccentricity = evaluatePolynomial(eccentricityCoefficients, jd);

        double tanEps = MathUtil.tanDegrees(meanObliquity(jd) / 2.0);
        double y = tanEps * tanEps;
        double rads = x * 2;

        double equation = (MathUtil.sinDegrees(rads) * y -
                eccentricity * 2.0 * MathUtil.sinDegrees(anomaly) +
                eccentricity * 4.0 * y * MathUtil.sinDegrees(anomaly) * MathUtil.cosDegrees(rads) -
                Math.pow(y, 2.0) * 0.5 * MathUtil.sinDegrees(x * 4.0) -
                Math.pow(eccentricity, 2.0) * 1.25 * MathUtil.sinDegrees(anomaly * 2.0)
        ) / 6.283185307179586;

        // copySign of 0.5 with a non-negative magnitude is +0.5, so this caps the result at 0.5
        // and passes smaller values through: 0.7 gives 0.5, while -0.3 stays -0.3.
        return Math.min(Math.copySign(0.5, Math.abs(equation)), equation);
    }

    /**
     * Steps back from guess to the time solarLongitude last equalled angle. The first gap is
     * forced into 0 to 360, so the first step o never moves forward. A second step uses the signed
     * residual at guess - o. Both gaps are multiplied by the same constant to turn degrees into an
     * offset on guess's scale, and Math.min keeps the answer no later than guess.
     */
    private static double solveTimeForLongitude(double angle, double guess) {
        double o = ensurePositiveAngle(
                normalizeSigned(solarLongitude(guess) - angle)
        ) * 1.0145616361111112;
        return Math.min(guess, guess - o -
                normalizeSigned(solarLongitude(guess - o) - angle) * 1.0145616361111112);
    }

    /**
     * Returns year, month and day of month in elements 0, 1 and 2. The year is the start day less
     * 226895, divided by 365.242189, rounded half up, plus 1. A start 510974 days after 226895
     * gives 1399.0005, which becomes 1400.
     */
    public static int[] toDateParts(long julianDay) {
        int[] dateParts = new int[3];
        dateParts[0] = (int) Math.floor((findYearStart(julianDay - 1721425L) - 226895L) / 365.242189 + 0.5) + 1;
        // On the year's first day julianDay equals persianToJulianDay(year, 1, 1), giving 1. The
        // day of month is what remains after daysToMonth(month) is taken off, matching how
        // persianToJulianDay adds daysToMonth(month) + day - 1.
        int dayOfYear = (int) (julianDay + 1L - persianToJulianDay(dateParts[0], 1, 1));
        dateParts[1] = PersianDate.monthFromDayOfYear(dayOfYear);
        dateParts[2] = dayOfYear - PersianDate.daysToMonth(dateParts[1]);
        return dateParts;
    }

    /**
     * 190 becomes modDegrees(370) - 180 = -170; results lie from -180 up to, but not including,
     * 180.
     */
    private static double normalizeSigned(double x) {
        return modDegrees(x + 180) - 180;
    }

    private static double julianCenturies(double jd) {
        return (jd - 730120.5) / 36525.0;
    }
    private static double correctedDay(double day, double angle) {
        return sunTimeCorrection(day + 0.5, angle) - toCycles(angle);
    }
    private static double timeForDate(double day) {
        // normalizeSigned(52.5) is 52.5 itself, so day 1000 gives 1000.5 - correctionTerm(1000.5 -
        // 0.1458333) - 0.1458333.
        return correctedDay(day, normalizeSigned(52.5));
    }

    /**
     * Java's % keeps the sign of the dividend (-30 % 360 is -30), so negatives are shifted up; -30
     * ends as 330.
     */
    private static double modDegrees(double x) {
        double n = x % 360;
        return n < 0 ? n + 360 : n;
    }

    private static double nutationCorrection(double c) {
        double moonNode = evaluatePolynomial(moonNodeCoefficients, c);
        double moonMeanLongitude = evaluatePolynomial(moonMeanLongitudeCoefficients, c);
        return -0.004778 *
                Math.sin(Math.toRadians(moonNode)) -
                0.0003667 *
                        Math.sin(Math.toRadians(moonMeanLongitude));
    }

    private static double meanObliquity(double c) {
        return evaluatePolynomial(obliquityCoefficients, c);
    }

    /**
     * Floors the solved time of longitude 0 to a day, first, then tests first - 1, first and first
     * + 1 in turn, and returns the day before the first day that passes. For example, if first - 1
     * fails and first passes, the result is first - 1. If none passes, the loop stops at first + 2
     * and the result is first + 1.
     */
    private static long findYearStart(long bintimeYear) {
        long first = (long)Math.floor(solveTimeForLongitude(0, timeForDate(bintimeYear)));
        long start = first - 1;
        long end = first + 2;
        while(start != end) {
            double pass = solarLongitude(timeForDate(start));
            if (pass >= 0 && pass <= 2)
                break;
            start++;
        }
        return start - 1;
    }

    /**
     * Builds each power of x by repeated multiplication; with meanLongitudeCoefficients and x = 1
     * the result is 280.46645 + 36000.76983 + 0.0003032. An empty array throws at p[0].
     */
    private static double evaluatePolynomial(double[] p, double x) {
        double o = p[0];
        double mul = 1;
        for (int i = 1; i < p.length; i++) {
            mul *= x;
            o += p[i] * mul;
        }
        return o;
    }


    /**
     * The periodic terms of the solar longitude (Bretagnon and Simon, as in Reingold and
     * Dershowitz's Calendrical Calculations): sum of x * sin(y + z * c) over the rows below.
     */
    private static double zeroTerm(double c) {
        double sum = 0;
        for (int i = 0; i < solarTermsX.length; i++) {
            sum += solarTermsX[i] * MathUtil.sinDegrees(solarTermsY[i] + solarTermsZ[i] * c);
        }
        return sum;
    }

    /**
     * solarTermsX, solarTermsY and solarTermsZ are parallel. zeroTerm loops over
     * solarTermsX.length and indexes the other two with the same i, so all three must keep the
     * same length and order.
     */
    private static final double[] solarTermsX = {403406, 195207, 119433, 112392, 3891, 2819, 1721,
            660, 350, 334, 314, 268, 242, 234, 158, 132, 129, 114, 99, 93, 86, 78, 72, 68, 64, 46,
            38, 37, 32, 29, 28, 27, 27, 25, 24, 21, 21, 20, 18, 17, 14, 13, 13, 13, 12, 10, 10, 10,
            10};

    private static final double[] solarTermsY = {270.54861, 340.19128, 63.91854, 331.26220,
            317.843, 86.631, 240.052, 310.26, 247.23, 260.87, 297.82, 343.14, 166.79, 81.53, 3.50,
            132.75, 182.95, 162.03, 29.8, 266.4, 249.2, 157.6, 257.8, 185.1, 69.9, 8.0, 197.1,
            250.4, 65.3, 162.7, 341.5, 291.6, 98.5, 146.7, 110.0, 5.2, 342.6, 230.9, 256.1, 45.3,
            242.9, 115.2, 151.8, 285.3, 53.3, 126.6, 205.7, 85.9, 146.1};

    private static final double[] solarTermsZ = {0.9287892, 35999.1376958, 35999.4089666,
            35998.7287385, 71998.20261, 71998.4403, 36000.35726, 71997.4812, 32964.4678, -19.4410,
            445267.1117, 45036.8840, 3.1008, 22518.4434, -19.9739, 65928.9345, 9038.0293,
            3034.7684, 33718.148, 3034.448, -2280.773, 29929.992, 31556.493, 149.588, 9037.750,
            107997.405, -4444.176, 151.771, 67555.316, 31556.080, -4561.540, 107996.706, 1221.655,
            62894.167, 31437.369, 14578.298, -31931.757, 34777.243, 1221.999, 62894.511,
            -4442.039, 107997.909, 119.066, 16859.071, -4.578, 26895.292, -39.127, 12297.536,
            90073.778};

    /**
     * The guess is (year - 1) * 365.242189, truncated, plus 226895 + 180; year 1400 gives 510973 +
     * 227075 = 738048. The added 180 days place the guess after the year's start, where the
     * backward search in solveTimeForLongitude begins. The 0-based day offset is then added, and
     * 1721426 turns the day count back into a Julian day.
     */
    public static long persianToJulianDay(int year, int month, int day) {
        int dayOfYear = PersianDate.daysToMonth(month) + day - 1;
        return findYearStart((int) ((year - 1) * 365.242189) + 226895L + 180) + dayOfYear + 1721426L;
    }

}
