/*
 * Handles a tap on a notification posted by NotificationBuilder. onReceive reads
 * click_action_type, click_action and id from the broadcast and drops intents with an empty type
 * or an id of zero or less. It then starts a task that reports the view through RemotePush and
 * opens the target for the action type: an app activity or service named by click_action, another
 * app or its store page, a URL, a Telegram or Instagram profile, or a store page through
 * NeopushUtil. For activities and services, copyBundleExtras turns the click_action_bundle JSON
 * array into typed intent extras.
 */
package ir.obsanor.neopush.Notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;

import info.bramevik.framework.helper.NHelperString;
import info.bramevik.framework.helper.NLog;

import ir.obsanor.core.TaskRunner;
import ir.obsanor.neopush.NeopushConstants;
import ir.obsanor.neopush.NeopushUtil;
import ir.obsanor.neopush.api.remote.RemotePush;
import ir.obsanor.ui.listeners.TaskCompletedChangeListener;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationClickReceiver extends BroadcastReceiver
{
    /**
     * Assigned on each broadcast before the report task is created; NotificationClickTask reads it
     * when it runs.
     */
    private Context context;

    /**
     * Check if required activity is registered in manifest
     * @param context Context
     * @param requiredActivityName required activity name
     * @return boolean value is required activity registered or not
     */
    private Boolean isActivityRegistered(Context context, String requiredActivityName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if(packageInfo.activities != null && packageInfo.activities.length > 0) {
                for (int i=0; i < packageInfo.activities.length; i++) {
                    ActivityInfo activityInfo = packageInfo.activities[i];
                    if(activityInfo != null) {
                        if (activityInfo.name.equals(requiredActivityName))
                            return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Check if required service is registered in manifest
     * @param context Context
     * @param requiredActivityName required service name
     * @return boolean value is required service registered or not
     */
    private Boolean isServiceRegistered(Context context, String requiredActivityName) {
        // Same manifest lookup as isActivityRegistered, but over services; it logs every declared
        // service name while scanning.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if(packageInfo.services != null && packageInfo.services.length > 0) {
                for (int i=0; i < packageInfo.services.length; i++) {
                    NLog.logDebug(NeopushConstants.tag, "service: "+packageInfo.services[i].name);
                    ServiceInfo activityInfo = packageInfo.services[i];
                    if(activityInfo != null) {
                        if (activityInfo.name.equals(requiredActivityName))
                            return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Copy extra bundle from intent
     * @param notificationIntent Destination intent
     * @param rootIntent extra bundle from intent
     */
    private void copyBundleExtras(Intent notificationIntent, Intent rootIntent) {
        // Expects a JSON array of objects with title, type and value. For example,
        // [{"title":"page","type":"Integer","value":"3"}] becomes the int extra page = 3.
        String click_action_bundle = rootIntent.getStringExtra("click_action_bundle");
        NLog.logDebug(NeopushConstants.tag, "handleLaunchBundle: " +click_action_bundle);
        try {
            // A missing extra, or text that is not a JSON array, ends in the catch below and
            // leaves the intent without copied extras.
            JSONArray jsonArray = new JSONArray( click_action_bundle);
            if(jsonArray.length() > 0) {
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if(jsonObject.has("title") && jsonObject.has("type") && jsonObject.has("value")) {
                        String key = jsonObject.getString("title");
                        String type = jsonObject.getString("type");
                        String value = jsonObject.getString("value");

                        // Entries with an empty key or value are skipped, not stored.
                        if(NHelperString.isNullOrEmpty(key) || value.isEmpty())
                            continue;

                        // Only Integer, Boolean, String and Double are copied; other types are
                        // skipped. A value that fails to parse, such as abc as Integer, throws and
                        // stops the loop, but extras already added remain. Boolean.parseBoolean
                        // gives false for anything but true in any letter case.
                        if(type.equals("Integer")) {
                            notificationIntent.putExtra(key, Integer.parseInt(value));
                        } else if(type.equals("Boolean")) {
                            notificationIntent.putExtra(key, Boolean.parseBoolean(value));
                        } else if(type.equals("String")) {
                            notificationIntent.putExtra(key, value);
                        } else if(type.equals("Double")) {
                            notificationIntent.putExtra(key, Double.parseDouble(value));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent rootIntent) {
        this.context = context;
        NLog.logDebug(NeopushConstants.tag, "NotificationClickReceiver() start");
        Intent intent = null;
        String ACTION_TYPE = rootIntent.getStringExtra("click_action_type");
        String ACTION = rootIntent.getStringExtra("click_action");
        int ACTION_TYPE_CODE = -1;
        int notificationId = rootIntent.getIntExtra("id", -1);
        NLog.logDebug(NeopushConstants.tag, "Notification Clicked "+notificationId);
        // An id of 0 or less is rejected here, while the dismiss receiver rejects only -1.
        if(NHelperString.isNullOrEmpty(ACTION_TYPE) || notificationId <= 0)
            return;

        // Report the click to the push view api
        TaskRunner notificationClickTaskRunner = new TaskRunner();
        NotificationClickTask notificationClickTask = new NotificationClickTask(String.valueOf(notificationId));
        // The view is reported before, and independent of, the action, so no_action taps and taps
        // whose target cannot be opened are still counted.
        notificationClickTaskRunner.execute(notificationClickTask, NotificationClickReceiver::ignoreResult);

        try {
            // This mapping has more types than the one in NotificationBuilder, and different
            // numbers for bazaar and instagram; only the codes below matter here. An unknown type
            // stays -1 and opens nothing.
            switch (ACTION_TYPE) {
                case "no_action":
                    ACTION_TYPE_CODE = 0;
                    break;
                case "start_activity":
                    ACTION_TYPE_CODE = 1;
                    break;
                case "start_service":
                    ACTION_TYPE_CODE = 2;
                    break;
                case "launch_application":
                    ACTION_TYPE_CODE = 3;
                    break;
                case "open_url":
                    ACTION_TYPE_CODE = 4;
                    break;
                case "telegram":
                    ACTION_TYPE_CODE = 5;
                    break;
                case "googleplay":
                    ACTION_TYPE_CODE = 6;
                    break;
                case "bazaar":
                    ACTION_TYPE_CODE = 7;
                    break;
                case "myket":
                    ACTION_TYPE_CODE = 8;
                    break;
                case "instagram":
                    ACTION_TYPE_CODE = 9;
                    break;
            }

            switch (ACTION_TYPE_CODE) {
                case 1:
                    // A null or unregistered click_action is only logged. A Class.forName failure
                    // falls to the ClassNotFoundException catch.
                    if (isActivityRegistered(context, ACTION)) {
                        NLog.logDebug(NeopushConstants.tag, "send data to activity2: " + ACTION);
                        intent = new Intent( context, Class.forName(ACTION));
                        copyBundleExtras(intent, rootIntent);
                        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver
                        // context.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        NLog.logDebug(NeopushConstants.tag, " activity not found:"+ ACTION);
                    }
                    break;

                case 2:
                    if (ACTION == null || !isServiceRegistered(context, ACTION)) {
                        NLog.logDebug(NeopushConstants.tag, " service not found:"+ ACTION);
                        break;
                    }

                    NLog.logDebug(NeopushConstants.tag, "send data to service: " + ACTION);
                    intent = new Intent( context, Class.forName(ACTION));
                    copyBundleExtras(intent, rootIntent);
                    context.startService(intent);
                    break;

                case 3:
                    if ( !NeopushUtil.isPackageInstalled( context, ACTION ) ) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + ACTION));
                    } else
                        intent = context.getPackageManager().getLaunchIntentForPackage( ACTION );

                    if (intent == null) {
                        NLog.logDebug(NeopushConstants.tag, " launch intent not found:"+ ACTION);
                        break;
                    }

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;

                case 4:
                    // click_action is parsed as given into the URI to view.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ACTION));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    break;

                case 5:
                    NLog.logDebug(NeopushConstants.tag, "click telegram");
                    String packageName = "org.telegram.messenger";
                    if (NeopushUtil.isPackageInstalled( context, packageName )) {
                        if (ACTION.startsWith("@"))
                            ACTION = ACTION.substring(1);
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tg://resolve?domain="+ACTION));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    break;

                case 6:
                    NLog.logDebug(NeopushConstants.tag, "click googleplay");
                    NeopushUtil.openGooglePlay(context, ACTION);
                    break;

                case 7:
                    NLog.logDebug(NeopushConstants.tag, "click bazaar");
                    NeopushUtil.openBazaar(context, ACTION);
                    break;

                case 8:
                    NLog.logDebug(NeopushConstants.tag, "click myket");
                    NeopushUtil.openMyket(context, ACTION);
                    break;

                case 9:
                    if (ACTION.startsWith("@"))
                        ACTION = ACTION.substring(1);
                    Uri uri = Uri.parse("http://instagram.com/_u/"+ACTION);
                    intent = new Intent(Intent.ACTION_VIEW, uri);

                    if(NeopushUtil.isPackageInstalled(context, "com.instagram.android")) {
                        intent.setPackage("com.instagram.android");
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                    break;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Callable class for Push view
     */
    private class NotificationClickTask implements Callable<Boolean> {

        private final String notificationId;

        public NotificationClickTask(String notificationId) {
            this.notificationId = notificationId;
        }

        @Override
        public Boolean call() {
            RemotePush remotePush = new RemotePush(context);
            remotePush.reportPushView(new SendPushViewListener(), notificationId);
            // Returns true once the report is requested; SendPushViewListener ignores both success
            // and failure.
            return true;
        }
    }

    /**
     * Listener for the push view result
     */
    private class SendPushViewListener implements TaskCompletedChangeListener {

        @Override
        public void onTaskCompleted() {
        }

        @Override
        public void onFail(String errorMessage) {
        }
    }

    /**
     * Finish of remote push view, the result is ignored
     * @param result Boolean status of the response
     */
    private static void ignoreResult(Boolean result) {}
}
