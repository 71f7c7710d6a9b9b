/*
 * String helpers: random strings of digits and lowercase letters, truncation with an ellipsis, and
 * the null-or-empty test that other helpers call before using a path or key.
 */
package info.bramevik.framework.helper;

import android.text.TextUtils;

import java.util.Random;

public abstract class NHelperString {

    public static int randomInt(int min, int max) {
        return new Random().nextInt(max - min) + min;
    }

    public static String randomString(int min, int max) {

        // Length lies in [min, max). Each character is drawn from the 36 digits and lowercase
        // letters.
        int len = randomInt(min, max);

        final String chars = "0123456789qwertyuiopasdfghjklzxcvbnm";
        Random random = new Random();
        StringBuilder result = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            result.append(chars.charAt(random.nextInt(chars.length())));
        }

        return result.toString();
    }

    public static String ellipsize(String text, int maxLength) {

        if (NHelperString.isNullOrEmpty(text)) {
            return "";
        } else {
            // Keeps the first maxLength characters and appends three dots, so "abcdef" with 3
            // gives "abc...". A negative maxLength makes substring throw.
            text = text.length() > maxLength ? text.substring(0, maxLength) + "..." : text;
        }

        return text;
    }

    public static boolean isNullOrEmpty(String s) {

        // The literal text "null" also counts as empty.
        return s == null || s.equals("null") || "".equals(s) || TextUtils.isEmpty(s);
    }
}
