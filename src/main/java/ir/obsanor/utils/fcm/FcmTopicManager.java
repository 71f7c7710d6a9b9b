/*
 * Subscribes the device to Firebase Cloud Messaging topics and records, in preferences, which
 * topic keys it has subscribed to, so that later requests for those keys are skipped. Topic pairs
 * a short key with an FCM topic name. Requests are sent with the name, while the string set under
 * "FCMCONFIG_subscribed_topics" records the key. isSubscribed reads that set before each request,
 * and a key is added only from the success callback, so a failed request leaves the topic open to
 * a later attempt. The registration token is fetched asynchronously and cached under "|FT|" for
 * getSavedToken.
 */
package ir.obsanor.utils.fcm;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import info.bramevik.framework.helper.NHelperPreference;
import info.bramevik.framework.helper.NLog;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * All members are static, and because the class is declared abstract it cannot be instantiated
 * directly.
 */
public abstract class FcmTopicManager {
    private static final String TAG = "FcmTopicManager";
    // topic key -> FCM topic name
    private static final Map topicNames =
            buildTopicNames();
    /*** Subscribes to the default topics once */
    public static void subscribeDefaultTopics(Context context, String lang) {

        // This one-time flag is separate from the per-topic set. It is written as soon as the
        // requests are started, before their results arrive, so later calls skip this block
        // however those requests end.
        if (!NHelperPreference.getBoolean(context, "FCMCONFIG_subscribed_app", false)){
            subscribeToTopic(context, Topic.ALL);
            subscribeToTopic(context, Topic.APPNAME);
            // Only "fa" and "en" get a language topic; any other value, null included, adds none.
            if("fa".equals(lang)){
                subscribeToTopic(context, Topic.LANG_FA);
            } else if("en".equals(lang)){
                subscribeToTopic(context, Topic.LANG_EN);
            }
            NHelperPreference.putBoolean(context, "FCMCONFIG_subscribed_app", true);
        }
    }
    /**
     * Maps each enum key to its FCM name, e.g. "obsanor" -> "app_obsanor". Keys must stay distinct
     * across Topic, or a later entry overwrites an earlier one.
     */
    private static Map buildTopicNames() {
        Map result = new HashMap<>();
        for (Topic topic : Topic.values()) result.put(topic.getKey(), topic.getValue());
        // The table is read-only once the class is initialised, so the lookups in
        // subscribeToTopicKey always see the same fixed mapping.
        return Collections.unmodifiableMap(result);
    }
    /**
     * Returns keys joined with a trailing comma, e.g. {all, obsanor} -> "all,obsanor," in set order.
     * Returns "" when nothing is stored or the set is empty.
     */
    public static String getSubscribedTopicsString(Context ctx) {
        final Set subscribedSet = NHelperPreference.getStringSet(ctx, "FCMCONFIG_subscribed_topics", null);

        if (subscribedSet != null) {
            StringBuilder sb = new StringBuilder();
            // The stored set is raw-typed, so it is cast for iteration. Its entries are topic keys
            // such as "all", not FCM names such as "user_all".
            for (String type : (Set<String>) subscribedSet) {
                sb.append(type);
                sb.append(",");
            }
            return sb.toString();
        } else {
            return "";
        }
    }
    /**
     * Returns at once. On success the callback logs the token and writes it under "|FT|" only when
     * it differs from the cached value. Until that callback runs, getSavedToken can still return
     * the old value or an empty one.
     */
    public static void fetchRegistrationToken(Context context) {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (task.isSuccessful()) {
                            NLog.printSeparator();
                            NLog.print(task.getResult());
                            NLog.printSeparator();
                            if(!NHelperPreference.getString(context, "|FT|", "").equals(task.getResult()))
                                NHelperPreference.putString(context, "|FT|", task.getResult());
                        }else {
                            NLog.print("Fetching FCM registration token failed " + task.getException());
                        }
                    }
                });
    }
    /**
     * Returns the token cached by fetchRegistrationToken, or "" when none has been stored yet.
     */
    public static String getSavedToken(Context context) {
        String tokenVal = NHelperPreference.getString(context, "|FT|", "");
        if(!tokenVal.isEmpty())
            return tokenVal;
        else
            return "";
    }
    /**
     * Checks a key, not an FCM name. For APPNAME the lookup uses "obsanor", not "app_obsanor",
     * because both subscribe methods record and check keys.
     */
    private static boolean isSubscribed(Context ctx, String topicName) {
        final Set subscribedSet = NHelperPreference.getStringSet(ctx, "FCMCONFIG_subscribed_topics", null);
        return subscribedSet != null && subscribedSet.contains(topicName);
    }
    /**
     * Used by subscribeToTopicKey to report the outcome. Success goes to NLog, and failure goes to
     * Log.w together with the task's exception.
     */
    private static void logSubscribeResult(String topic, Task task) {
        if (task.isSuccessful()) NLog.print(TAG + " Subscribed to topic: " + topic);
        else Log.w(TAG, "Failed to subscribe to topic: " + topic, task.getException());
    }
    //متد ذخیره سازی سابسکرایب شده قبلی و تاپیک که قبلا سابسکرایب شده رو میخونه
    private static void saveSubscribedTopic(Context ctx, String topicName) {
        final Set currentSet = NHelperPreference.getStringSet(ctx, "FCMCONFIG_subscribed_topics", null);

        // A new HashSet is built from the stored one and written back, which leaves the set
        // returned by the read untouched. When nothing is stored yet, an empty set is started.
        final Set newSet = (currentSet == null)
                ? new HashSet<>()
                : new HashSet<>(currentSet);

        // Adding a key that is already present leaves the set unchanged, so a repeated success
        // writes the same contents.
        newSet.add(topicName);
        NHelperPreference.putStringSet(ctx, "FCMCONFIG_subscribed_topics", newSet);
    }
    /**
     * Subscribes by enum constant. A recorded key makes it return early; otherwise it sends the
     * FCM name and records the key only when the request succeeds. For example, Topic.APPNAME
     * sends "app_obsanor" and stores "obsanor". A null context returns before any request is made.
     */
    public static void subscribeToTopic(Context context, Topic topic) {
        NLog.print(TAG + " subscribeToTopic() " + topic.getKey());
        if (context == null) {
            NLog.print(TAG + " Topic or context is null");
            return;
        }
        if (isSubscribed(context, topic.getKey())) {
            NLog.print(TAG + " Already subscribed to topic: " + topic.getValue());
            return;
        } else {
            NLog.print(TAG + " Not subscribed topic: " + topic.getValue());
        }

        String topicStr = topic.getValue();
        FirebaseMessaging.getInstance()
                .subscribeToTopic(topicStr)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            saveSubscribedTopic(context, topic.getKey());
                            NLog.print(TAG + " Subscribed to topic: " + topicStr);
                        } else {
                            Log.w(TAG, "Failed to subscribe to topic: " + topicStr, task.getException());
                        }
                    }
                });
    }

    /**
     * Subscribes by string key. A key found in topicNames is translated, so "obsanor" becomes
     * "app_obsanor"; a key that is absent, such as "promo", is sent unchanged. The key as passed
     * is what gets checked and recorded, so a later call with the same string is skipped.
     */
    public static void subscribeToTopicKey(Context context, String topicKey) {
        if (topicKey == null) {
            Log.w(TAG, "Topic key cannot be null");
            return;
        }

        // Get the actual topic name from the map
        String topicName = (String) topicNames.get(topicKey);
        if (topicName == null) {
            Log.w(TAG, " Using direct topic name: " + topicKey);
            // If not found in map, use the key as-is (assume it's already a topic name)
            topicName = topicKey;
        }

        // Check if already subscribed
        if (isSubscribed(context, topicKey)) {
            NLog.print(TAG + " Already subscribed to topic: " + topicName);
            return;
        }

        // Subscribe to the topic
        final String finalTopicName = topicName;
        // finalTopicName is needed because topicName is reassigned above and the lambda can only
        // capture effectively final locals.
        FirebaseMessaging.getInstance()
                .subscribeToTopic(topicName)
                .addOnCompleteListener(task -> {
                    logSubscribeResult(finalTopicName, task);
                    if (task.isSuccessful()) saveSubscribedTopic(context, topicKey);
                });
    }


    /**
     * Each constant holds the key that is stored in preferences and accepted by
     * subscribeToTopicKey, together with the topic name sent to Firebase. Several constants use
     * the same string for both.
     */
    public enum Topic {
        TEST("test", "test"),
        APPNAME("obsanor", "app_obsanor"),
        ALL("all", "user_all"),
        REGISTERED("registered", "user_registered"),
        GUEST("guest", "user_guest"),
        BUYER("buyer", "user_buyer"),
        USER_INACTIVE("user_inactive_7d", "user_inactive_7d"),
        USER_RETURNED("user_returned", "user_returned"),
        LANG_FA("lang_fa", "lang_fa"),
        LANG_EN("lang_en", "lang_en"),
        USER_DAY_3("user_day_3", "user_day_3"),
        USER_DAY_7("user_day_7", "user_day_7"),
        USER_DAY_30("user_day_30", "user_day_30");


        private final String key;
        private final String value;
        Topic(String key, String value) { this.key = key; this.value = value; }
        public String getValue() { return value; }
        public String getKey() { return key; }
    }



}
