/*
 * Opens the permissions screen and checks the location row's state icon. It then taps the row to
 * request fine location, grants the permission and replays the result callback. After that it
 * expects the row's icon to switch from the cancel mark to the check mark.
 */
package ir.obsanor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import ir.obsanor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The permissions screen shows each permission's state and asks for a missing one. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsActivityTest {

    private static int stateIcon(TextView row) {
        // Index 2 of the relative compound drawables is the end drawable, where the row shows its
        // state.
        Drawable end = row.getCompoundDrawablesRelative()[2];
        return shadowOf(end).getCreatedFromResId();
    }

    @Test
    public void missingPermissionIsAskedAndItsRowShowsTheAnswer() {
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class).setup().get();
        TextView location = activity.findViewById(R.id.tvLocation);
        assertEquals(R.drawable.ic_cancel_red_24_16, stateIcon(location));

        location.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // Robolectric does not call onRequestPermissionsResult by itself, so the test grants the
        // permission in the shadow and then invokes the callback with the recorded request code.
        shadowOf(activity).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertEquals(R.drawable.ic_check_circle, stateIcon(location));
    }
}
