package ir.obsanor;

import static org.junit.Assert.fail;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import ir.obsanor.azan.data.api.preference.AzanManager;
import ir.obsanor.data.api.preferences.NLocationManager;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Test helpers for the wizard and city-picker tests. */
public final class WizardTestUtil {
    private WizardTestUtil() {
    }

    /** The preference singletons keep the first Application they saw; each test has a new one. */
    public static void resetSingletons() {
        try {
            for (Class<?> c : new Class<?>[]{NLocationManager.class, AzanManager.class}) {
                Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Text of the latest NToster toast (a custom-view toast). */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        return ((TextView) toast.getView().findViewById(2131362910)).getText().toString();
    }

    /** Clicks the row titled {@code title} in the latest NDialogSelectOptions list. */
    public static void pickInDialog(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rcDialog);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(R.id.txtRowTitle);
            if (title.contentEquals(text.getText())) {
                row.findViewById(R.id.llSelectRow).performClick();
                return;
            }
        }
        fail("no row " + title);
    }
}
