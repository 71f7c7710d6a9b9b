/*
 * Static, stateless helpers that act only on the Context or Activity passed in: finishing, closing
 * or restarting the app's task, reading the app label, checking for and launching other packages,
 * opening this app's settings page, and sharing an invite link. openAppSettings reuses getAppLabel
 * for its hint toast, and shareApp reuses isPackageInstalled to pick a store link prefix.
 */
package info.bramevik.framework.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import ir.obsanor.R;
import ir.obsanor.ui.activity.MainActivity;

public abstract class NHelperApp {

    public static void finish(Activity activity){
        activity.finish();
    }

    /** Closes every activity of the app's task. */
    public static void closeApp(Activity activity) {
        if (activity != null) activity.finishAffinity();
    }

    /** Starts the app afresh from its launcher activity in a new task, closing this one. */
    public static void restartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // If this package has no launcher entry, nothing happens and the current activity stays
        // open.
        if (intent == null) return;
        // CLEAR_TASK only takes effect together with NEW_TASK; it removes the old task's
        // activities, so the launcher activity starts with an empty back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public static String getAppLabel(Context context) {
        if (context == null) return "";

        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;

        // labelRes is 0 when the manifest label is a literal, which is then read from
        // nonLocalizedLabel; otherwise the resource is resolved in the current locale.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Only whether this throws matters: flags 0 requests no extra data, and
            // NameNotFoundException means the package is not installed.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            NLog.print("isPackageInstalled "+packageName);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            NLog.print("isPackageInstalled false "+packageName);
            return false;
        }
    }

    public static void launchPackage(Context context , String pack){
        // This is null when the package is absent or has no launcher activity, which leads to the
        // toast branch.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pack);
        if (launchIntent != null) {
            context.startActivity(launchIntent);

        } else {
            Toast.makeText(context, "برنامه موردنظر یافت نشد!", Toast.LENGTH_LONG).show();
        }
    }

    public static boolean openAppSettings(Activity activity , int requestCode) {
        if (activity == null) return false;

        String packageName = activity.getPackageName();

        try {
            // This is the details page for this package; if no activity handles it,
            // ActivityNotFoundException sends control to the fallback below.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + packageName));
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // Fallback: open the app list page and ask the user to find the app
            Log.e("AppSettings", "Cannot open app settings: " + e.getMessage());

            try {
                Intent fallback = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                // Only this fallback uses startActivityForResult with the caller's requestCode;
                // the details page above returns no result.
                activity.startActivityForResult(fallback,requestCode);
                Toast.makeText(activity, "لطفاً نام برنامه \""+getAppLabel(activity)+"\" را پیدا کنید", Toast.LENGTH_LONG).show();

                return true;
            } catch (Exception ex) {
                Log.e("AppSettings", "Cannot open app list settings: " + ex.getMessage());
                return false;
            }
        }
    }


    public static void openMainActivity(Activity activity) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
    }

    public static void shareApp(Context context, String store) {
        String downloadLink = "https://play.google.com/store/apps/details?id=";
        // A null store throws NullPointerException in the switch; keys other than the two cases
        // keep the default web prefix, and each case picks an app-scheme or web prefix depending
        // on isPackageInstalled.
        switch (store) {
            case "Cafebazaar":
                downloadLink = isPackageInstalled(context,store)?"bazaar://details?id=":"http://cafebazaar.ir/app/?id=";
                break;
            case "Myket":
                downloadLink = isPackageInstalled(context,store)?"myket://details?id=":"https://myket.ir/app/";
                break;
        }
        downloadLink+=context.getPackageName();
        String shortLink = "https://campus-planner.example/";

        // The resource is a format string that takes the download link and the short link as its
        // two arguments.
        String shareText = context.getString(R.string.text_share_invite,downloadLink,shortLink);
        NLog.print("shareText "+shareText);
        NHelperShare.shareText(context, "share" , shareText);
    }

    public static void startActivityWithExtras(Activity activity, Class<?> targetActivity, Bundle extras, Boolean finish) {
        Intent intent = new Intent(activity, targetActivity);
        intent.putExtras(extras);
        activity.startActivity(intent);
        // finish is a boxed Boolean, so passing null throws NullPointerException on unboxing,
        // after the new activity has already started.
        if (finish)activity.finish();
    }

    public static void startActivityMaybeFinish(Activity activity, Class<?> targetActivity,Boolean finish) {
        Intent intent = new Intent(activity, targetActivity);
        activity.startActivity(intent);
        if (finish)activity.finish();
    }
}
