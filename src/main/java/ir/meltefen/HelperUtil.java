package ir.meltefen;

import android.content.Context;
import android.webkit.URLUtil;

import info.bramevik.framework.helper.NHelperNetwork;
import info.bramevik.framework.helper.NHelperString;
import info.bramevik.framework.helper.NUtilities;

import ir.obsanor.neopush.NeopushUtil;

/**
 * The small checks and openers the ad code and the store links use; each hands over to the app's
 * own helper that does the job.
 */
public abstract class HelperUtil {

    public static boolean isNullOrEmpty(String text) {
        return NHelperString.isNullOrEmpty(text);
    }

    public static boolean isEmpty(String text) {
        return NHelperString.isNullOrEmpty(text);
    }

    public static boolean isNetworkAvailable(Context context) {
        return NHelperNetwork.isNetworkAvailable(context);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return NeopushUtil.isPackageInstalled(context, packageName);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return NeopushUtil.isPackageInstalled(context, packageName);
    }

    /** An http or https address (onclick_type 1). */
    public static boolean isValidUrl(String url) {
        return URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url);
    }

    /** A store link that names a package (onclick_type 2), see HelperMarketInfo. */
    public static boolean isValidMarketLink(String url) {
        return HelperMarketInfo.fromUrl(url) != null;
    }

    public static void openUrl(Context context, String url) {
        NUtilities.openUrl(context, url);
    }

    /** market as HelperMarketInfo names it: "Cafebazaar", "Myket", or any other for Google Play. */
    public static void openMarket(Context context, String market, String packageName) {
        if ("Cafebazaar".equals(market)) {
            NeopushUtil.openBazaar(context, packageName);
        } else if ("Myket".equals(market)) {
            NeopushUtil.openMyket(context, packageName);
        } else {
            NeopushUtil.openGooglePlay(context, packageName);
        }
    }

    public static void openStorePage(Context context, String market, String packageName) {
        openMarket(context, market, packageName);
    }
}
