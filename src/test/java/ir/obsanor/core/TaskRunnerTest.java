/*
 * Verifies that TaskRunner runs a task on a background thread and hands its result to a callback
 * on the main looper. A task that throws delivers null to the callback rather than propagating.
 * Robolectric's main looper is paused, so each test pumps it in a bounded poll loop until the
 * callback has fired.
 */
package ir.obsanor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {

    @Test
    public void runsTheTaskOffTheMainThreadAndDeliversOnTheMainLooper() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        // Single-element arrays let the lambdas record their threads, because captured locals must
        // be effectively final.
        Thread[] taskThread = new Thread[1];
        List<Object> delivered = new ArrayList<>();
        Thread[] deliveryThread = new Thread[1];

        new TaskRunner().executeAsync(() -> {
            taskThread[0] = Thread.currentThread();
            ran.countDown();
            return true;
        }, result -> {
            deliveryThread[0] = Thread.currentThread();
            delivered.add(result);
        });

        // The latch proves the task has run before its thread is compared with the main thread.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertNotSame(Looper.getMainLooper().getThread(), taskThread[0]);
        // Delivery is posted to the paused main looper and runs only when it is idled. Up to 50
        // rounds of 20 ms allow about one second.
        for (int i = 0; i < 50 && delivered.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(List.of(true), delivered);
        assertSame(Looper.getMainLooper().getThread(), deliveryThread[0]);
    }

    @Test
    public void aFailingTaskDeliversNull() throws Exception {
        List<Object> delivered = new ArrayList<>();
        // The same delivery path is exercised through execute. The thrown exception must reach the
        // callback exactly once, as null.
        new TaskRunner().execute(() -> {
            throw new IllegalStateException("server down");
        }, delivered::add);
        for (int i = 0; i < 50 && delivered.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, delivered.size());
        assertEquals(null, delivered.get(0));
    }
}
