package ir.obsanor.neopush;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * What a push click needs to open another app: whether a package is installed, and a package's
 * page in Google Play, Cafebazaar or Myket (the store app's link, or its web page when no store
 * app takes the link).
 */
public abstract class NeopushUtil {

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openGooglePlay(Context context, String packageName) {
        openStore(context, "market://details?id=", "https://play.google.com/store/apps/details?id=", packageName);
    }

    public static void openBazaar(Context context, String packageName) {
        openStore(context, "bazaar://details?id=", "https://cafebazaar.ir/app/", packageName);
    }

    public static void openMyket(Context context, String packageName) {
        openStore(context, "myket://details?id=", "https://myket.ir/app/", packageName);
    }

    private static void openStore(Context context, String appLink, String webLink, String packageName) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appLink + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webLink + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
