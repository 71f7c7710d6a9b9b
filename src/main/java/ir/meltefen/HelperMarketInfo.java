package ir.meltefen;

import android.net.Uri;

/**
 * The store and package an ad's store link names: bazaar://details?id=PKG or
 * https://cafebazaar.ir/app/PKG (Cafebazaar), myket://details?id=PKG or https://myket.ir/app/PKG
 * (Myket), market://details?id=PKG or https://play.google.com/store/apps/details?id=PKG (market
 * "", any store). The market names are the ones NHelperMarket.openStorePage knows.
 */
public class HelperMarketInfo {
    public String market;
    public String packageName;

    private HelperMarketInfo(String market, String packageName) {
        this.market = market;
        this.packageName = packageName;
    }

    /** null when the link is no store link or names no package. */
    public static HelperMarketInfo fromUrl(String url) {
        if (url == null) return null;
        Uri uri = Uri.parse(url.trim());
        String scheme = String.valueOf(uri.getScheme());
        String host = String.valueOf(uri.getHost());
        String market;
        String packageName = uri.isHierarchical() ? uri.getQueryParameter("id") : null;
        if (scheme.equals("bazaar") || host.endsWith("cafebazaar.ir")) {
            market = "Cafebazaar";
        } else if (scheme.equals("myket") || host.endsWith("myket.ir")) {
            market = "Myket";
        } else if (scheme.equals("market") || host.equals("play.google.com")) {
            market = "";
        } else {
            return null;
        }
        if (packageName == null && host.endsWith(".ir") && uri.getPathSegments().size() >= 2
                && uri.getPathSegments().get(0).equals("app")) {
            packageName = uri.getPathSegments().get(1);
        }
        if (packageName == null || packageName.isEmpty()) return null;
        return new HelperMarketInfo(market, packageName);
    }

    @Override
    public String toString() {
        return "market=" + market + " package=" + packageName;
    }
}
