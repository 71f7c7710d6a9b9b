/*
 * Converts a PersianDate to an IslamicDate through its Julian day number, building it with false
 * and rebuilding with true if that constructor throws. It then shifts the date by the integer
 * stored under OwghatArabicEdit, but only when a context is given and the value is nonzero.
 */
package ir.brarano.persiancalendar.helpers;

import android.content.Context;

import ir.brarano.persiancalendar.core.models.IslamicDate;
import ir.brarano.persiancalendar.core.models.PersianDate;

public abstract class DateConverter {

  private static int readArabicOwghatSetting(Context context) {
    return context.getSharedPreferences("config", Context.MODE_PRIVATE)
        .getInt("OwghatArabicEdit", 0);
  }

  public static IslamicDate toIslamicDate(Context context, PersianDate persianDate) {
    IslamicDate islamicDate;
    try {
      islamicDate = new IslamicDate(persianDate.toJdn(), false);
    } catch (Exception e) {
      islamicDate = new IslamicDate(persianDate.toJdn(), true);
    }

    if (context != null) {
      int arabicOwghatSetting = readArabicOwghatSetting(context);
      if (arabicOwghatSetting != 0) {
        islamicDate.applyOffset(arabicOwghatSetting, false);
      }
    }
    return islamicDate;
  }
}
