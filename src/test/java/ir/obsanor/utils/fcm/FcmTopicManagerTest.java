/*
 * Checks default topic subscription on a fresh Firebase app with nothing confirmed.
 * subscribeDefaultTopics queues the user, app and language topics in Firebase's own topic queue
 * and marks the app as subscribed, yet stores no topic list.
 */
package ir.obsanor.utils.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;


import info.bramevik.framework.helper.NHelperPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FcmTopicManagerTest {

    /**
     * Clears Firebase's cached topic store and instances before each test so no earlier queue
     * shows through.
     */
    @Before
    public void freshFirebase() throws Exception {
        FreshFirebase.start();
    }

    /**
     * The default topics go to Firebase's own topic queue; offline none is confirmed, so
     * nothing is stored as subscribed.
     */
    @Test
    public void defaultTopicsOfflineStoreNothing() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FcmTopicManager.subscribeDefaultTopics(context, "fa");

        String queue = "";
        // Polls up to 100 times, 100 ms apart, draining the main looper each time, until the
        // language topic shows in the queue Firebase keeps in shared preferences.
        for (int i = 0; i < 100 && !queue.contains("lang_fa"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            queue = context.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE)
                    .getString("topic_operation_queue", "");
        }
        assertTrue(queue, queue.contains("S!user_all") && queue.contains("S!app_obsanor") && queue.contains("S!lang_fa"));
        assertTrue(NHelperPreference.getBoolean(context, "FCMCONFIG_subscribed_app", false));
        // Topics with no confirmation leave the stored set absent and the summary string empty.
        assertNull(NHelperPreference.getStringSet(context, "FCMCONFIG_subscribed_topics", null));
        assertEquals("", FcmTopicManager.getSubscribedTopicsString(context));
    }
}
