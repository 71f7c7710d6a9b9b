/*
 * Wraps a runtime-permission request for one activity and reports the outcome through a listener.
 * requestPermission either answers at once or asks the system. The system's later answer reaches
 * the listener only when it is passed to handlePermissionResult.
 */
package info.bramevik.framework.helper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class NHelperPermission {

    private Activity androidActivity;
    private PermissionListener privateListener;

    public interface PermissionListener {
        void onGranted(int reqCode);

        void onDenied(int reqCode);
    }

    public NHelperPermission(Activity activity, PermissionListener listener) {
        this.androidActivity = activity;
        this.privateListener = listener;
    }

    public void handlePermissionResult(int reqCode, int[] grantResults) {
        // Only the first result is read. An empty array, as after a cancelled request, counts as
        // denied.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            privateListener.onGranted(reqCode);
        } else {
            privateListener.onDenied(reqCode);
        }
    }

    public void requestPermission(String perm, int reqCode, int minApiLevel) {
        // 1. بررسی حداقل سطح API (اختیاری)
        if (minApiLevel != 0 && Build.VERSION.SDK_INT < minApiLevel) {
            privateListener.onGranted(reqCode);
            return;
        }

        // 2. بررسی اینکه مجوز داده شده است یا خیر
        if (ContextCompat.checkSelfPermission(androidActivity, perm) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(androidActivity, new String[]{perm}, reqCode);
        } else {
            // 3. قبلاً مجوز داده شده است.
            privateListener.onGranted(reqCode);
        }
    }
}
