package ir.obsanor.utils.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.util.Locale;

/**
 * Facts about the device and the installed app, for the server's device record and the
 * settings screens.
 */
public class NHelperGetDeviceInfo {

    private final Context context;

    public NHelperGetDeviceInfo(Context context) {
        this.context = context;
    }

    /** The installed versionCode; 0 if the package cannot be read. */
    public int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * One device fact by key (case and "_"/" " ignored): "AndroidId", "Brand", "Manufacturer",
     * "Model", "Device", "Product", "AndroidVersion" (also "Release"), "Sdk". Unknown keys give "".
     */
    public String getInfo(String key) {
        String k = key == null ? "" : key.replaceAll("[\\s_\\-]", "").toLowerCase(Locale.ROOT);
        switch (k) {
            case "androidid":
                String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                return id == null ? "" : id;
            case "brand":
                return Build.BRAND;
            case "manufacturer":
                return Build.MANUFACTURER;
            case "model":
                return Build.MODEL;
            case "device":
                return Build.DEVICE;
            case "product":
                return Build.PRODUCT;
            case "androidversion":
            case "release":
                return Build.VERSION.RELEASE;
            case "sdk":
                return String.valueOf(Build.VERSION.SDK_INT);
            default:
                return "";
        }
    }

    /** The path of the command found on the PATH (e.g. "su"), or "" if there is none. Runs nothing. */
    public String getCommandInfo(String command) {
        String path = System.getenv("PATH");
        if (path == null || command == null || command.isEmpty()) return "";
        for (String dir : path.split(":")) {
            File file = new File(dir, command);
            if (file.isFile()) {
                return file.getAbsolutePath();
            }
        }
        return "";
    }

    /** Format arguments: app version name, version code, "brand model", Android version. */
    public Object[] getProductInfo() {
        PackageInfo info = packageInfo();
        return new Object[]{
                info == null ? "" : info.versionName,
                getVersionCode(),
                Build.BRAND + " " + Build.MODEL,
                Build.VERSION.RELEASE};
    }

    private PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
