package ir.obsanor.utils.fcm;

import com.google.firebase.FirebaseApp;

import org.robolectric.RuntimeEnvironment;

/** Robolectric keeps Firebase's instances and topic store across tests: each test's app gets its own. */
final class FreshFirebase {

    private FreshFirebase() {
    }

    static void start() throws Exception {
        java.lang.reflect.Method clearTopics = Class.forName("com.google.firebase.messaging.TopicsStore").getDeclaredMethod("clearCaches");
        clearTopics.setAccessible(true);
        clearTopics.invoke(null);
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
    }
}
