package info.bramevik.framework.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public abstract class NHelperMarket {

    public static void openStorePage(Context context, String storeType, String packageName) {

        Intent i = new Intent("android.intent.action.VIEW");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Any failure while starting the activity, such as no app handling the link, is printed
        // and nothing opens.
        try {

            // بازار
            if ("Cafebazaar".equals(storeType) && NHelperApp.isPackageInstalled(context, "com.farsitel.bazaar")) {

                try {
                    // The https page is set only if building the deep link throws. A parsed link
                    // that no app handles reaches the outer catch instead.
                    i.setData(Uri.parse("bazaar://details?id=" + packageName));
                } catch (Exception ex) {
                    i.setData(Uri.parse("https://cafebazaar.ir/app/" + packageName + "/?l=fa"));
                }
            }
            // مایکت
            else if ("Myket".equals(storeType) && NHelperApp.isPackageInstalled(context, "ir.mservices.market")) {

                try {
                    i.setData(Uri.parse("myket://details?id=" + packageName));
                } catch (Exception ex) {
                    i.setData(Uri.parse("https://myket.ir/app/" + packageName));
                }
            }
            // گوگل پلی
            else {
                try {
                    i.setData(Uri.parse("market://details?id=" + packageName));
                } catch (Exception ex) {
                    i.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                }
            }

            context.startActivity(i);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void rateApp(Context context, int storeType) {

        String packageName = context.getPackageName();
        String storePackage = "ir.mservices.market";
        String url = "https://play.google.com/store/apps/details?id=";
        String storeName = "market://details?id=" + packageName;

        Intent i = new Intent("android.intent.action.EDIT");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Types 0 and 1 each replace all three values: deep link, web base and store package. The
        // web fallback is the base plus the package name.
        if (storeType == 0) {
            storeName = "bazaar://details?id=" + packageName;
            url = "https://cafebazaar.ir/app/";
            storePackage = "com.farsitel.bazaar";
        } else if (storeType == 1) {
            storeName = "myket://comment/#Intent;scheme=comment;package=" + packageName + ";end";
            url = "https://myket.ir/app/";
            storePackage = "ir.mservices.market";
        }

        // The deep link is tried only if the chosen store package is installed; otherwise the web
        // page opens directly.
        if (NHelperApp.isPackageInstalled(context, storePackage)) {

            try {
                i.setData(Uri.parse(storeName));
                context.startActivity(i);
            } catch (Exception ex) {
                ex.printStackTrace();
                NUtilities.openUrl(context, url + packageName);
            }

        } else {
            NUtilities.openUrl(context, url + packageName);
        }
    }


}
