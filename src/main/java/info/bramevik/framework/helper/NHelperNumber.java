/*
 * Random integers and US-style thousands grouping. formatInt widens to long and delegates, so
 * 1234567 becomes "1,234,567".
 */
package info.bramevik.framework.helper;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Random;

public abstract class NHelperNumber {

    public static int randomInt(int min, int max) {
        // Result lies in [min, max); nextInt throws when max <= min.
        return new Random().nextInt(max - min) + min;
    }

    public static String formatInt(int num) {
        return formatLong((long) num);
    }

    public static String formatLong(long numLong) {

        NumberFormat format_thousand_sep = NumberFormat.getNumberInstance(Locale.US);
        return format_thousand_sep.format(numLong);
    }
}
