/*
 * Builds a color string by putting a hex alpha pair, made from a 0–100 percentage by percentToHex,
 * in front of the RGB hex digits of an int color; buildColor only forwards to buildColorHex.
 */
package ir.obsanor.utils;

import info.bramevik.framework.helper.NHelperString;

public abstract class ColorTransparentUtils {

    public static String buildColor(int color, int transparent) {
        return buildColorHex(color, transparent);
    }

    public static String buildColorHex(int color, int transparent) {
        String colorString = "000000";
        try {
            // Drops the first two hex digits, the alpha byte of an opaque color, so 0xFF336699
            // gives "336699". A hex string shorter than two characters throws here, and the black
            // default stays.
            colorString = Integer.toHexString(color).toUpperCase().substring(2);
        } catch (Exception ex) {

        }
        // At 100 or more the color is ignored and opaque black comes back as "#000000".
        if (NHelperString.isNullOrEmpty(colorString) || transparent >= 100) {
            return "#" + Integer.toHexString(android.graphics.Color.BLACK).toUpperCase().substring(2);
        } else {
            // Only a six-digit remainder gets the '#' prefix; color 0xFF336699 at 50 gives
            // "#7f336699".
            if (colorString.trim().length() == 6) {
                colorString = "#" + percentToHex(transparent) + colorString;
            } else {
                colorString = percentToHex(transparent) + colorString;
            }
        }
        return colorString;
    }

    public static String percentToHex(int percent) {
        // Integer division truncates before Math.round: 50 gives 12750/100 = 127, which is hex
        // "7f" in lowercase.
        String percentHex = Integer.toHexString(Math.round(percent * 255 / 100));
        // Pads a single digit to two, so 5 (1275/100 = 12, hex "c") gives "0c".
        percentHex = (percentHex.length() < 2 ? "0" : "") + percentHex;
        return percentHex;
    }
}
