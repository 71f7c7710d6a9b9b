/*
 * Checks InstallTimeTopicManager.init against WorkManager and stored timestamps. On a first start
 * it queues unique work for day 3, day 30 and a 7-day inactivity check. When the last open is more
 * than a week old, it marks the returned-user topic and queues it with Firebase. Each test starts
 * from a fresh Firebase app.
 */
package ir.obsanor.utils.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;


import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import info.bramevik.framework.helper.NHelperPreference;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallTimeTopicManagerTest {

    @Before
    public void freshFirebase() throws Exception {
        FreshFirebase.start();
    }
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the state of the first work item under a unique name, waiting up to 5 s; it throws if
     * nothing was enqueued under that name.
     */
    private WorkInfo.State state(String uniqueWork) throws Exception {
        return WorkManager.getInstance(context).getWorkInfosForUniqueWork(uniqueWork).get(5, TimeUnit.SECONDS).get(0).getState();
    }

    /** The first start queues the day topics and the inactivity check. */
    @Test
    public void firstStartQueuesTheDayTopics() throws Exception {
        InstallTimeTopicManager.init(context);
        assertEquals(WorkInfo.State.ENQUEUED, state("subscribe_user_day_3"));
        assertEquals(WorkInfo.State.ENQUEUED, state("subscribe_user_day_30"));
        assertEquals(WorkInfo.State.ENQUEUED, state("check_user_inactive_7d"));
    }

    /** A start eight days after the last one subscribes the returned-user topic, once. */
    @Test
    public void returnAfterAWeekAsksForTheReturnedTopic() throws Exception {
        long now = System.currentTimeMillis();
        // Installed 30 days ago and last opened 8 days ago, so this start counts as a return after
        // more than a week.
        NHelperPreference.putLong(context, "FCMCONFIG_install_time", now - TimeUnit.DAYS.toMillis(30));
        NHelperPreference.putLong(context, "FCMCONFIG_last_open", now - TimeUnit.DAYS.toMillis(8));

        InstallTimeTopicManager.init(context);

        // The flag is set at once, while the topic reaches Firebase's queue only later.
        assertTrue(NHelperPreference.getBoolean(context, "FCMCONFIG_user_returned_subscribed", false));
        String queue = "";
        // Polls for up to about 10 s, draining the main looper, until the returned-user subscribe
        // entry appears.
        for (int i = 0; i < 100 && !queue.contains("user_returned"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            queue = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                    .getString("topic_operation_queue", "");
        }
        assertTrue(queue, queue.contains("S!user_returned"));
    }
}
