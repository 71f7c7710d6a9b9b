package ir.obsanor.core;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.firebase.FirebaseApp;

/**
 * The app's Application (manifest android:name). Holds the application context, a Handler on the
 * main looper for posting view work from background threads, and the key text whose bytes the
 * security helpers read.
 */
public class ApplicationLoader extends Application {

    public static volatile ApplicationLoader instance;
    public static volatile Context applicationContext;
    /** The package name once the app has started; read by HelperSecurity, Utills and NSignature. */
    public static volatile String encryptionKey = "";
    private static volatile Handler applicationHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        applicationContext = getApplicationContext();
        applicationHandler = new Handler(getMainLooper());
        encryptionKey = getPackageName();
        // Nor does Firebase's init provider run: its options come from the google-services values.
        FirebaseApp.initializeApp(this);
        // Library manifests are not merged, so androidx.startup does not start WorkManager.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(this, new Configuration.Builder().build());
        }
    }

    public static Handler getHandler() {
        if (applicationHandler == null) {
            applicationHandler = new Handler(Looper.getMainLooper());
        }
        return applicationHandler;
    }
}
