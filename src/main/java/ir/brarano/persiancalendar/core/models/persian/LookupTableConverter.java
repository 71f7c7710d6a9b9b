package ir.brarano.persiancalendar.core.models.persian;

import ir.brarano.persiancalendar.core.models.PersianDate;

/**
 * Converts Persian date between the well-known Julian Day with the lookup table.
 * <p>
 * If Persian year is in the range 1206 to 1497, the conversion will happen
 * by looking up pre-calculated data.
 * <p>
 * If you try to convert any other Persian date, the operation will be unsuccessful
 */
public abstract class LookupTableConverter {

  /**
   * Entry i holds the Julian day on which year 1206 + i begins, so the 292 entries run from 1206
   * to 1497.
   */
  private static final long[] yearStartDays = new long[292];

  static {
    // This list must stay in ascending order, because the fill loop only ever steps forward
    // through it.
    final int[] leapYears = {
      1210, 1214, 1218, 1222, 1226, 1230, 1234, 1238, 1243, 1247,
      1251, 1255, 1259, 1263, 1267, 1271, 1276, 1280, 1284, 1288,
      1292, 1296, 1300, 1304, 1309, 1313, 1317, 1321, 1325, 1329,
      1333, 1337, 1342, 1346, 1350, 1354, 1358, 1362, 1366, 1370,
      1375, 1379, 1383, 1387, 1391, 1395, 1399, 1403, 1408, 1412,
      1416, 1420, 1424, 1428, 1432, 1436, 1441, 1445, 1449, 1453,
      1457, 1461, 1465, 1469, 1474, 1478, 1482, 1486, 1490, 1494, 1498
    };

    yearStartDays[0] = 2388438;

    for (int i = 0, leap = 0; i < yearStartDays.length - 1; i++) {
      // Each entry is the previous one plus the length of year i + 1206, which is 366 days when
      // that year is in the leap list.
      yearStartDays[i + 1] = yearStartDays[i] + (leapYears[leap] == i + 1206 ? 366 : 365);
      // move on to the next leap year once this one is reached, staying on the last entry
      if (i + 1206 >= leapYears[leap] && leap + 1 < leapYears.length) {
        leap++;
      }
    }
  }

  /**
   * Returns pre-calculated Persian date for the provided Julian day. If the date is not available in
   * data table (outside range 1206-1497), null will be returned.
   *
   * @param julianDay the Julian Day to get the Persian date for.
   * @return pre-calculated Persian date for the provided Julian Day.
   */
  public static int[] toPersianDate(long julianDay) {
    // The last entry is the start of 1497, which is not a leap year, so the table covers 365 more days.
    if (julianDay < yearStartDays[0] || julianDay >= yearStartDays[yearStartDays.length - 1] + 365) {
      return null;
    }
    // No year is longer than 366 days, so this estimate never overshoots the real index and the
    // loop below only moves forward. Example: 730 days past the first entry starts the search at
    // index 1.
    int m = (int) ((julianDay - yearStartDays[0]) / 366);
    while (m < yearStartDays.length - 1 && julianDay >= yearStartDays[m + 1]) {
      m++;
    }

    int year = m + 1206;
    // One-based: the first day of a year gives 1.
    int dayOfYear = (int) (julianDay - yearStartDays[m]) + 1;
    int month = PersianDate.monthFromDayOfYear(dayOfYear);
    int day = dayOfYear - PersianDate.daysToMonth(month);
    return new int[]{year, month, day};
  }

  /**
   * Returns pre-calculated Julian Day represented by this Persian Date. If the date is not available in
   * data table (outside range 1206-1497), -1 will be returned.
   *
   * @param year  the year of the Persian date
   * @param month the month of the Persian date
   * @param day   the day of the month of the Persian date
   * @return pre-calculated JulianDay
   */
  public static long persianToJulianDay(int year, int month, int day) {
    if (year < 1206 || year > 1205 + yearStartDays.length) {
      return -1;
    }
    // month and day are not range-checked here.
    return yearStartDays[year - 1206] + PersianDate.daysToMonth(month) + day - 1;
  }

}
