/*
 * Opens a system screen where the user can exempt this app from battery optimization, walking a
 * chain of fallbacks until some activity starts. The constructor stores the activity, its
 * application context and package name, and classifies the device once from Build.MANUFACTURER;
 * later attempts read these fields. openBatteryOptimizationSettings tries the standard
 * optimization list, then per-package actions named by plain strings, then general battery
 * screens, then the component list for the detected manufacturer, and finally the main settings
 * screen. Each attempt returns true once a screen starts, which stops the chain, and guidance text
 * is only logged. isBatteryOptimizationIgnored reports the current exemption status.
 */
package info.bramevik.framework.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

/**
 * Helper class to open battery optimization settings across different Android devices and versions.
 * Falls back to manufacturer-specific settings screens when the standard ones are not available.
 */
public class NHelperBatteryOptimization {

    /**
     * Used for PackageManager lookups and the power service; every launch goes through activity
     * instead, so results return to it.
     */
    private final Context appContext;
    private final Activity activity;
    private final String packageName;
    /**
     * Set once in the constructor; openManufacturerSettings switches on it to choose the component
     * list.
     */
    private final DeviceManufacturer manufacturer;

    // Supported device manufacturers
    public enum DeviceManufacturer {
        /**
         * OTHER is the result when no substring check in detectManufacturer matches, and it makes
         * openManufacturerSettings return false.
         */
        XIAOMI, SAMSUNG, HUAWEI, OPPO, VIVO, ONEPLUS, OTHER
    }

    /**
     * Constructor
     */
    public NHelperBatteryOptimization(Activity activity) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.packageName = appContext.getPackageName();
        this.manufacturer = detectManufacturer();

        Log.d("NHelperBatteryOptimiz", "Initialized for device: " + manufacturer.name());
    }

    /**
     * Detect the device manufacturer
     */
    private DeviceManufacturer detectManufacturer() {
        // Checks run top to bottom on the lowercased name, and the first matching substring wins,
        // so a name holding two listed words gets the earlier branch.
        String manufacturerName = Build.MANUFACTURER.toLowerCase();

        if (manufacturerName.contains("xiaomi") || manufacturerName.contains("redmi") || manufacturerName.contains("poco")) {
            return DeviceManufacturer.XIAOMI;
        } else if (manufacturerName.contains("samsung")) {
            return DeviceManufacturer.SAMSUNG;
        } else if (manufacturerName.contains("huawei") || manufacturerName.contains("honor")) {
            return DeviceManufacturer.HUAWEI;
        } else if (manufacturerName.contains("oppo") || manufacturerName.contains("realme") || manufacturerName.contains("oneplus")) {
            return DeviceManufacturer.OPPO;
        } else if (manufacturerName.contains("vivo")) {
            return DeviceManufacturer.VIVO;
        } else if (manufacturerName.contains("oneplus")) {
            return DeviceManufacturer.ONEPLUS;
        }

        return DeviceManufacturer.OTHER;
    }

    /**
     * Check if the intent can be resolved
     */
    private boolean canResolveIntent(Intent intent) {
        // resolveActivity is null when no installed activity handles the intent, letting callers
        // skip it instead of catching ActivityNotFoundException.
        return intent.resolveActivity(appContext.getPackageManager()) != null;
    }

    /**
     * Log the message meant for the user
     */
    private void showUserMessage(String message) {
        // Only writes to the debug log; nothing is shown on screen, so the guidance text is never
        // displayed by this class.
        Log.d("NHelperBatteryOptimiz", "Message to user: " + message);
    }



    /**
     * Open the battery optimization list directly (power usage summary before API 23)
     */
    private boolean tryDirectBatterySettings() {
        try {
            Log.d("NHelperBatteryOptimiz", "Trying direct method for Optimize battery use");

            Intent direct = null;
            // The battery optimization list action exists from API 23; older versions get the
            // power usage summary instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                direct = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            } else {
                direct = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
            }

            // Started without a resolve check: a missing screen throws ActivityNotFoundException,
            // the method returns false, and the chain moves on to the next step.
            activity.startActivityForResult(direct,1005);
            showUserMessage("لطفاً برنامه را در لیست \"Optimize battery use\" پیدا کرده و غیرفعال کنید");
            return true;

        } catch (ActivityNotFoundException e) {
            Log.e("NHelperBatteryOptimiz", "Failed to open optimize battery use settings: " + e.getMessage());
        } catch (Exception e) {
            // Any other exception also returns false, so an error here never stops the chain.
            Log.e("NHelperBatteryOptimiz", "Unexpected error: " + e.getMessage());
        }
        return false;
    }

    /**
     * Try general battery settings intents; return true when a settings screen was opened
     */
    private boolean tryGeneralBatterySettings() {
        try {
            Log.d("NHelperBatteryOptimiz", "Trying general battery settings");

            // Tried in this order; the first that resolves is started and the rest are ignored, so
            // the device info screen is used only when both battery screens are missing.
            Intent[] fallbackIntents = {
                    new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS),
                    new Intent(Intent.ACTION_POWER_USAGE_SUMMARY),
                    new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS)

            };

            for (Intent intent : fallbackIntents) {
                if (canResolveIntent(intent)) {
                    // Launched for a result with request code 1005, the same code every screen in
                    // this class uses, so the calling activity's result handler sees that code for
                    // all of them.
                    activity.startActivityForResult(intent,1005);
                    showUserMessage("لطفاً به بخش بهینه‌سازی مصرف باتری (Battery optimization) بروید و این برنامه را از محدودیت‌ها خارج کنید");
                    return true;
                }
            }

        } catch (Exception e) {
            // An exception from the loop, such as a failed start, ends this step with false; the
            // remaining intents in the array are not tried.
            Log.e("NHelperBatteryOptimiz", "Error trying general battery settings: " + e.getMessage());
        }
        return false;
    }

    /**
     * Try official and unofficial settings intents in order; return true if any screen was opened
     */
    private boolean tryBatteryIntents() {
        // 1. Direct battery optimization settings
        if (tryDirectBatterySettings()) return true;

        // 2. Try unofficial constants
        if (tryUnofficialConstants()) return true;


        // 3. general battery settings fallback
        if (tryGeneralBatterySettings()) return true;

        // 4. manufacturer-specific settings, then last-resort general settings
        if (openManufacturerSettings()) return true;
        // This returns false only when starting the main settings action throws.
        return openGeneralSettings();
    }



    /**
     * Huawei specific settings
     */
    private boolean openHuaweiSettings() {
        Intent[] intents = {
                new Intent().setComponent(new ComponentName("com.huawei.systemmanager",
                        "com.huawei.systemmanager.optimize.process.ProtectActivity")),
                new Intent().setComponent(new ComponentName("com.huawei.systemmanager",
                        "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"))
        };

        return launchFirstResolvable(intents, "لطفاً این برنامه را پیدا کرده و از لیست برنامه‌های محافظت شده خارج نمایید");
    }

    /**
     * Launch the first resolvable intent from the provided list and show a message.
     */
    private boolean launchFirstResolvable(Intent[] intents, String message) {
        // Intents are tried in array order; one that resolves but throws on start is logged and
        // the loop goes on. False means none started, which includes an empty array.
        for (Intent intent : intents) {
            if (canResolveIntent(intent)) {
                try {
                    activity.startActivityForResult(intent,1005);
                    showUserMessage(message);
                    return true;
                } catch (Exception e) {
                    Log.e("NHelperBatteryOptimiz", "Error starting activity: " + e.getMessage());
                }
            }
        }
        return false;
    }

    /**
     * Try manufacturer-specific settings
     */
    private boolean openManufacturerSettings() {
        // Each branch hands its own fixed component list to launchFirstResolvable; OTHER falls to
        // the default branch.
        switch (manufacturer) {
            case XIAOMI:
                return openXiaomiSettings();
            case SAMSUNG:
                return openSamsungSettings();
            case HUAWEI:
                return openHuaweiSettings();
            case OPPO:
                return openOppoSettings();
            case VIVO:
                return openVivoSettings();
            case ONEPLUS:
                return openOnePlusSettings();
            default:
                return false;
        }
    }

    /**
     * OnePlus specific settings
     */
    private boolean openOnePlusSettings() {
        Intent[] intents = {
                new Intent().setComponent(new ComponentName("com.oneplus.security",
                        "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity"))
        };

        return launchFirstResolvable(intents, "لطفاً این برنامه را پیدا کرده و از محدودیت‌های پس‌زمینه خارج کنید");
    }

    /**
     * Last resort - Open general settings
     */
    private boolean openGeneralSettings() {
        try {
            Log.d("NHelperBatteryOptimiz", "Opening general settings as last resort");

            // The main settings screen is started with no resolve check, so a failure is handled
            // only by the catch clauses below.
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            activity.startActivityForResult(intent,1005);
            showUserMessage("لطفاً به مسیر: تنظیمات > باتری > بهینه‌سازی مصرف باتری (Battery optimization) بروید و این برنامه را پیدا کنید");
            return true;

        } catch (ActivityNotFoundException e) {
            Log.e("NHelperBatteryOptimiz", "Failed to open settings: " + e.getMessage());
            showUserMessage("خطا در دسترسی به تنظیمات");
            return false;
        } catch (Exception e) {
            Log.e("NHelperBatteryOptimiz", "Unexpected final error: " + e.getMessage());
            showUserMessage("متأسفانه امکان باز کردن تنظیمات بهینه‌سازی باتری وجود ندارد");
            return false;
        }
    }

    /**
     * OPPO specific settings
     */
    private boolean openOppoSettings() {
        Intent[] intents = {
                new Intent().setComponent(new ComponentName("com.coloros.oppoguardelf",
                        "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity")),
                new Intent().setComponent(new ComponentName("com.coloros.safecenter",
                        "com.coloros.safecenter.permission.startup.StartupAppListActivity"))
        };

        return launchFirstResolvable(intents, "لطفاً این برنامه را پیدا کرده و اجازه راه‌اندازی خودکار و فعالیت پس‌زمینه را فعال کنید");
    }

    /**
     * Samsung specific settings
     */
    private boolean openSamsungSettings() {
        Intent[] intents = {
                new Intent().setComponent(new ComponentName("com.samsung.android.lool",
                        "com.samsung.android.sm.ui.battery.BatteryActivity")),
                new Intent().setComponent(new ComponentName("com.samsung.android.sm_cn",
                        "com.samsung.android.sm.ui.battery.BatteryActivity"))
        };

        return launchFirstResolvable(intents, "لطفاً این برنامه را پیدا کرده و گزینه \"اجازه فعالیت در پس‌زمینه\" را فعال کنید");
    }

    /**
     * Try unofficial settings actions with the app's package
     */
    private boolean tryUnofficialConstants() {
        try {
            Log.d("NHelperBatteryOptimiz", "Trying with unofficial constants");
            // Action names are given as plain strings rather than Settings constants; each is
            // tried in order until one starts.
            String[] unofficialActions = {
                    "android.settings.APP_BATTERY_SETTINGS",
                    "android.settings.BATTERY_OPTIMIZATION_SETTINGS",
                    "android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS"
            };

            for (String action : unofficialActions) {
                try {
                    Intent intent = new Intent(action);
                    // The package: URI has the same form that openAppSettings in NHelperApp uses
                    // for this app's details page.
                    intent.setData(Uri.parse("package:" + packageName));
                    // No resolve check: ActivityNotFoundException moves on to the next action,
                    // while any other exception leaves the loop through the outer catch and
                    // returns false.
                    activity.startActivityForResult(intent,1005);
                    showUserMessage("لطفاً تنظیمات بهینه‌سازی باتری برای این برنامه را غیرفعال کنید");
                    return true;
                } catch (ActivityNotFoundException e) {
                    continue;
                }
            }

        } catch (Exception e) {
            Log.e("NHelperBatteryOptimiz", "Error in unofficial constants: " + e.getMessage());
        }
        return false;
    }

    /**
     * VIVO specific settings
     */
    private boolean openVivoSettings() {
        Intent[] intents = {
                new Intent().setComponent(new ComponentName("com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"))
        };

        return launchFirstResolvable(intents, "لطفاً این برنامه را پیدا کرده و اجازه راه‌اندازی خودکار را فعال کنید");
    }

    /**
     * Xiaomi specific settings
     */
    private boolean openXiaomiSettings() {
        // Two components tried in order; the second is used only if the first does not resolve.
        Intent[] intents = {
                new Intent().setComponent(new ComponentName("com.miui.powerkeeper",
                        "com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity")),
                new Intent().setComponent(new ComponentName("com.miui.securitycenter",
                        "com.miui.powercenter.PowerSettings"))
        };

        return launchFirstResolvable(intents, "لطفاً این برنامه را در بخش محدودیت‌های پس‌زمینه پیدا کرده و مجوز فعالیت نامحدود را فعال کنید");
    }

    /**
     * Check status of battery optimization for the app
     */
    public boolean isBatteryOptimizationIgnored() {
        // isIgnoringBatteryOptimizations exists from API 23; earlier versions, and a null power
        // service, report true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                // The status is queried twice, once for the log and once for the returned value.
                NLog.print(" Battery optimization status after settings: " +
                        (pm.isIgnoringBatteryOptimizations(packageName) ? "Ignored" : "Not ignored"));
                return pm.isIgnoringBatteryOptimizations(packageName);
            }
        }
        return true;
    }

    // ====================
    // Public methods
    // ====================

    /**
     * Opens the battery optimization settings page relevant to the device.
     * Tries different methods in order of priority.
     * Returns false if all methods fail.
     */
    public  boolean openBatteryOptimizationSettings() {
        Log.d("NHelperBatteryOptimiz", "Opening battery optimization settings for: " + manufacturer.name());

        // 1. Try standard intents
        if (tryBatteryIntents()) return true;

        // 2. Try manufacturer-specific settings
        return openManufacturerSettings();
    }

}
