/*
 * Unit conversions, Persian-digit text, date and number arithmetic, random values, URL launching
 * and raw-resource reading, each in a standalone static method. dpToPx rounds up to an int,
 * dpToPixels returns a float offset by half a pixel, and spToPx applies the font scale. openUrl
 * also serves as NHelperMarket's web fallback.
 */
package info.bramevik.framework.helper;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public abstract class NUtilities {

    public static Point point = new Point();
    public static DisplayMetrics displayMetrics = new DisplayMetrics();

    public  static int dpToPx(Context context, float dp) {

        if (dp == 0)
            return  0;

        float density = context.getResources().getDisplayMetrics().density;
        // Rounds up, so density 2.625 with 10 dp gives 26.25 and then 27. Any positive dp yields
        // at least 1 px.
        return (int) Math.ceil(density * dp);
    }

	public static float spToPx(Resources resources, float sp) {
        // scaledDensity includes the user's font-size setting, unlike density.
        return sp * resources.getDisplayMetrics().scaledDensity;
	}

    public static float dpToPixels(Resources resources, float dp) {
        Resources r = resources;
        float px = dp * r.getDisplayMetrics().density;
        // Adding 0.5 makes a later truncating int cast round to nearest: 1.5 × 3 dp = 4.5, plus
        // 0.5 gives 5.0.
        return px + 0.5f;
    }

    public static String toPersianNumber(int persianNumber) {
        return toPersianDigits("" + persianNumber);
    }

    public static String toPersianDigits(final String digits) {

        if (NHelperString.isNullOrEmpty(digits)) {
            return "";
        }

        char[] englishDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

        StringBuilder result = new StringBuilder();

        // Each character is compared against the ten ASCII digits. Non-digits are copied
        // unchanged, so "-12" keeps its minus sign before two Persian digits.
        for (int i = 0; i < digits.length(); i++) {
            boolean currentCharIsNum = false;
            for (int j = 0; j < 10; j++) {
                if (digits.charAt(i) == englishDigits[j]) {
                    currentCharIsNum = true;
                    // shifts an ASCII digit to the matching Persian digit
                    result.append((char) (digits.charAt(i) + 1728));
                    break;
                }
            }

            if (!currentCharIsNum) {
                result.append(digits.charAt(i));
            }
        }

        return result.toString();
    }


    public static Date addMinutes(Date date, int minute) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Negative minutes go back in time. Calendar carries over hours and days, so 23:50 plus 15
        // gives 00:05 the next day.
        calendar.add(Calendar.MINUTE, minute);
        return calendar.getTime();
    }

    public static int randomInt(int min, int max) {
        return new Random().nextInt(max - min) + min;
    }

    public static String randomString(int min, int max) {

        int len = randomInt(min, max);

        final String chars = "0123456789qwertyuiopasdfghjklzxcvbnm";
        Random r = new Random();
        StringBuilder s = new StringBuilder(len);
        for(int i = 0; i < len; i++) {
            s.append(chars.charAt(r.nextInt(chars.length())));
        }

        return s.toString();
    }

    public static void setTextSizePx(TextView textView, float px) {

        try
        {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);

        } catch (Exception ignored) {

        }

    }

    public static double roundTo(double value, int precision) {

        if (precision < 0) {
            throw new IllegalArgumentException();
        }

        // Scale is 10^precision, so roundTo(3.14159, 2) computes round(314.159) = 314 and returns
        // 3.14.
        final double scale = (long) Math.pow(10, precision);
        return Math.round(value * scale) / scale;
    }

    /**
     * Opens a URL and gets redirected if an app can handle it, else will open in your normal browser
     *
     * @param context Context
     * @param url     Url of link or website
     */
    public static void openUrl(Context context, String url) {
        // Failures, such as no app for the link, are ignored silently.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets this start from a non-Activity context such as an application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    public static String readRawResource(Context context, int resId) throws IOException {
        InputStream inputStream = context.getResources().openRawResource(resId);
        StringBuilder builder = new StringBuilder();
        // InputStreamReader uses the platform default charset. Closing the reader in finally also
        // closes the resource stream.
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
        try {
            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                // Every line, the last included, gets a '\n'. Line endings are normalized, and the
                // text ends with a newline unless the resource is empty.
                builder.append(inputLine).append('\n');
            }
        } finally {
            in.close();
        }
        return builder.toString();
    }
}
