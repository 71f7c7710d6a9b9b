/*
 * Turns app starts into time-based topic subscriptions. init stores the install time once and the
 * last-open time on every call. When a start comes at least seven days after the previous one, it
 * subscribes to "user_returned". It also enqueues WorkManager jobs: one for each day in topicDays
 * after install, plus a seven-day inactivity check that every start pushes back.
 * TopicSubscribeWorker runs those jobs through FcmTopicManager.subscribeToTopicKey, and each topic
 * is guarded by its own preference flag.
 */
package ir.obsanor.utils.fcm;

import android.content.Context;
import android.util.Log;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import info.bramevik.framework.helper.NHelperPreference;
import info.bramevik.framework.helper.NLog;

import java.util.concurrent.TimeUnit;

public abstract class InstallTimeTopicManager {
    private static final String TAG = "InstallTimeTopicManager";

    /**
     * Meant to run on app start; a null context makes it do nothing.
     */
    public static void init(Context context) {
        NLog.print(TAG + " init()");
        if (context == null) return;
        long now = System.currentTimeMillis();
        // The returned-user check reads the previous open, so it runs before this open is stored.
        checkUserReturned(context, now);
        initInstallTime(context, now);
        scheduleInactiveCheck(context);
    }
    private static void initInstallTime(Context context, long now) {
        NLog.print(TAG + " initInstallTime()");
        long installTime = NHelperPreference.getLong(context, "FCMCONFIG_install_time", 0L);
        // Zero means no install time has been stored, so this block runs only while the preference
        // is absent, and the day jobs are enqueued once from that first time.
        if (installTime == 0L) {
            NHelperPreference.putLong(context, "FCMCONFIG_install_time", now);
            for (int day : topicDays) {
                scheduleTopicSubscribe(context, day, now);
            }
        }
        // Written on every call, after checkUserReturned has read the previous value, and before
        // the inactivity job is enqueued.
        NHelperPreference.putLong(context, "FCMCONFIG_last_open", now);
    }
    private static void checkUserReturned(Context context, long now) {
        NLog.print(TAG + " checkUserReturned()");
        long lastOpen = NHelperPreference.getLong(context, "FCMCONFIG_last_open", 0L);
        // Example: a last open eight days ago gives 691,200,000 ms, which reaches the 604,800,000
        // ms limit, so the topic is requested. A lastOpen of 0 marks a first start and is skipped.
        // The flag is set without waiting for the request, so this runs only once while the flag
        // stays stored.
        if (lastOpen > 0L && (now - lastOpen) >= TimeUnit.DAYS.toMillis(7) &&
                !NHelperPreference.getBoolean(context, "FCMCONFIG_user_returned_subscribed", false)) {
            FcmTopicManager.subscribeToTopicKey(context, "user_returned");
            NHelperPreference.putBoolean(context, "FCMCONFIG_user_returned_subscribed", true);
        }
    }
    private static void scheduleInactiveCheck(Context context) {
        Data inputData = new Data.Builder()
                .putString("topic", "user_inactive_7d")
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(TopicSubscribeWorker.class)
                .setInitialDelay(7, TimeUnit.DAYS)
                .setInputData(inputData)
                .build();
        // REPLACE cancels pending work, so every start pushes the check back. The check runs
        // seven days after the latest start. Once it has finished, the next start queues a new
        // one.
        WorkManager.getInstance(context)
                .enqueueUniqueWork("check_user_inactive_7d", ExistingWorkPolicy.REPLACE, request);
    }
    private static void scheduleTopicSubscribe(Context context, int day, long installTime) {
        String topicKey = "user_day_" + day;
        NLog.print(TAG + " scheduleTopicSubscribe() " + topicKey);
        String workName = "subscribe_" + topicKey;
        long targetTime = installTime + TimeUnit.DAYS.toMillis(day);
        // Example: for day 7 the target is the install time plus 604,800,000 ms, and subtracting
        // the current time leaves the remaining wait. Math.max turns a target that has already
        // passed into 0, so the job runs at once.
        long delay = Math.max(0, targetTime - System.currentTimeMillis());

        Data inputData = new Data.Builder().putString("topic", topicKey).build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(TopicSubscribeWorker.class)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .setInputData(inputData)
                .build();
        // KEEP leaves any existing job of the same name in place, so scheduling again does not
        // reset its delay.
        WorkManager.getInstance(context)
                .enqueueUniqueWork(workName, ExistingWorkPolicy.KEEP, request);
    }

    /**
     * Each value n produces the work name "subscribe_user_day_n" and the key "user_day_n", which
     * match USER_DAY_3, USER_DAY_7 and USER_DAY_30 in FcmTopicManager.Topic.
     */
    private static final int[] topicDays = new int[]{3, 7, 30};

    /**
     * It is public, static and has the (Context, WorkerParameters) constructor, so WorkManager's
     * default factory can create it by reflection.
     */
    public static class TopicSubscribeWorker extends Worker {
        public TopicSubscribeWorker(Context context, WorkerParameters params) { super(context, params); }

        @Override
        public Result doWork() {
            Context context = getApplicationContext();
            String topicKey = getInputData().getString("topic");
            // Work without a "topic" input is marked failed and not retried.
            if (topicKey == null) return Result.failure();
            // The inactivity job checks last open again when it runs; every other key is treated
            // as a one-time subscription.
            if ("user_inactive_7d".equals(topicKey)) {
                return handleInactiveUser(context);
            }
            return subscribeOnce(context, topicKey);
        }
        private Result subscribeOnce(Context context, String topicKey) {
            // Example: "user_day_7" uses the flag "FCMCONFIG_user_day_7". The flag is set right
            // after the call, before the asynchronous request finishes, and FcmTopicManager
            // separately skips keys it has already recorded.
            String key = "FCMCONFIG_" + topicKey;
            if (!NHelperPreference.getBoolean(context, key, false)) {
                subscribeTopic(context, topicKey);
                NHelperPreference.putBoolean(context, key, true);
            }
            return Result.success();
        }
        private Result handleInactiveUser(Context context) {
            long lastOpen = NHelperPreference.getLong(context, "FCMCONFIG_last_open", 0L);
            long now = System.currentTimeMillis();
            boolean subscribed = NHelperPreference.getBoolean(context, "FCMCONFIG_user_inactive_subscribed", false);
            // Needs seven full days since the stored last open. init writes that value before
            // enqueuing this job, so the gap is measured from the latest start. The flag limits
            // this to a single subscription.
            if ((now - lastOpen) >= TimeUnit.DAYS.toMillis(7) && !subscribed) {
                subscribeTopic(context, "user_inactive_7d");
                NHelperPreference.putBoolean(context, "FCMCONFIG_user_inactive_subscribed", true);
            }
            return Result.success();
        }

        private void subscribeTopic(Context context,String topicKey) {
            FcmTopicManager.subscribeToTopicKey(context, topicKey);
            Log.d("TopicSubscribeWorker", "Subscribed to topic: " + topicKey);
        }
    }
}
