/*
 * Drives NDialogReminderRepeat through its views and checks the rule strings it hands back on
 * save. The open helper builds an activity, shows the dialog on the given rule and returns it as
 * the latest shown dialog. The click helper performs a click and idles the main looper so the
 * dialog's listeners finish before the next step. Each result reaches the shared rules list
 * through setResultListener.
 */
package ir.obsanor.reminder.ui.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import ir.obsanor.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rule strings the repeat dialog reads and writes. */
@RunWith(RobolectricTestRunner.class)
public class NDialogReminderRepeatTest {
    /**
     * Results arrive in save order, so rules.get(n) is the rule from the n-th save within one
     * test; it stays empty when save is refused.
     */
    private final List<String> rules = new ArrayList<>();

    private Dialog open(String rule) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The rule and the listener are set before showDialog, so the dialog opens on the parsed
        // rule.
        new NDialogReminderRepeat(activity).setRule(rule).setResultListener(rules::add).showDialog();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keepsAParsedRuleAndBuildsNewOnes() {
        // A weekly rule that is only parsed and saved comes back unchanged, trailing comma in DAYS
        // included.
        click(open("FREQ=WEEKLY;DAYS=SAT,WEN,;UNTIL=1900000000000"), R.id.btnSave);
        assertEquals("FREQ=WEEKLY;DAYS=SAT,WEN,;UNTIL=1900000000000", rules.get(0));

        Dialog dialog = open("FREQ=DAILY;COUNT=5");
        // Parsing COUNT=5 fills the repeat field with 5.
        assertEquals("5", ((EditText) dialog.findViewById(R.id.edtDialogRepeat)).getText().toString());
        click(dialog, R.id.tvDialogRepeatEveryMonth);
        ((EditText) dialog.findViewById(R.id.edtDialogRepeat)).setText("3");
        click(dialog, R.id.btnSave);
        // Switching to monthly keeps the count mode, and the typed 3 replaces the 5.
        assertEquals("FREQ=MONTHLY;COUNT=3", rules.get(1));

        dialog = open("");
        click(dialog, R.id.tvDialogRepeatEveryYear);
        ((Spinner) dialog.findViewById(R.id.spinDialogRepeat)).setSelection(0);
        click(dialog, R.id.btnSave);
        assertEquals("FREQ=YEARLY", rules.get(2));
    }

    @Test
    public void aCountTooLongForAnIntIsCappedAt999() {
        Dialog dialog = open("FREQ=DAILY;COUNT=5");
        ((EditText) dialog.findViewById(R.id.edtDialogRepeat)).setText("12345678901");
        click(dialog, R.id.btnSave);
        assertEquals("FREQ=DAILY;COUNT=999", rules.get(0));
    }

    @Test
    public void weeklyWithoutADayIsRefused() {
        Dialog dialog = open("FREQ=DAILY");
        // Weekly is chosen without marking any day.
        click(dialog, R.id.tvDialogRepeatEveryWeek);
        click(dialog, R.id.btnSave);
        assertTrue(rules.isEmpty());
        assertTrue(dialog.isShowing());
        // A refused save leaves rules empty, keeps the dialog open and shows at least one toast.
        assertTrue(ShadowToast.shownToastCount() > 0);
    }
}
