/*
 * Checks that notification and widget appearance chosen on the widget tab is stored and then used.
 * It reaches the tab through ConfigActivityTest.open and selectTab, picks colours with pick, and
 * chooses a text size from the list dialog. It sets transparency on the seek bar and turns Persian
 * digits off. It then checks the values in NotifyManager and WidgetManager, the background of
 * notification 999's inflated content view, and a WidgetOwghat updated through onUpdate after a
 * location is saved.
 */
package ir.obsanor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import ir.obsanor.R;
import ir.obsanor.data.api.preferences.NLocationManager;
import ir.obsanor.data.api.preferences.NotifyManager;
import ir.obsanor.data.api.preferences.WidgetManager;
import ir.obsanor.utils.MyPrayTime;
import ir.obsanor.widget.WidgetOwghat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Notification and widget appearance chosen in the settings tab are saved and used. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigAppearanceTest {

    @Before
    public void freshSingletons() throws Exception {
        // Same reset as ConfigActivityTest, so colours from other tests do not carry over.
        SettingsTests.resetSingletons();
    }

    /** Picks a swatch of NColorPickerDialog and confirms it. */
    private static void pick(View row, int colour) {
        row.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Swatches are tagged with their colour as an Integer, and findViewWithTag compares tags
        // with equals, so the autoboxed int finds the swatch.
        picker.getWindow().getDecorView().findViewWithTag(colour).performClick();
        ViewGroup buttons = (ViewGroup) picker.getWindow().getDecorView().findViewWithTag(colour).getParent().getParent();
        ViewGroup last = (ViewGroup) buttons.getChildAt(buttons.getChildCount() - 1);
        // OK is taken as the first child of the last child of the swatch's grandparent, so this
        // depends on the picker's layout.
        last.getChildAt(0).performClick(); // OK
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void coloursTransparencyAndDigitsAreSavedAndUsed() {
        ConfigActivity a = ConfigActivityTest.open(0);
        ConfigActivityTest.selectTab(a, R.string.config_tab_widget_title);

        // 0xFF3F51B5 is fully opaque, so the saved and the drawn colours are the same value.
        pick(a.findViewById(R.id.ll_config_app_calendarNotify_bg_color), 0xFF3F51B5);
        assertEquals(0xFF3F51B5, NotifyManager.getInstance(a).getBgColor());
        // Applying the RemoteViews into a FrameLayout parent inflates real views whose background
        // can be read.
        View notification = shadowOf(a.getSystemService(NotificationManager.class)).getNotification(999)
                .contentView.apply(a, new FrameLayout(a));
        assertEquals(0xFF3F51B5, ((ColorDrawable) notification.findViewById(R.id.layout_notification_calendar_bg).getBackground()).getColor());

        // the text size dialog marks the saved size and stores the size picked
        a.findViewById(R.id.ll_config_app_calendarNotify_text_size).performClick();
        android.view.View sizes = ShadowDialog.getLatestDialog().findViewById(R.id.rcDialog);
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) sizes;
        // AT_MOST 4000 leaves room to lay out every size row, so getChildAt(n) is row n.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        // Row 2 is checked, marking the size saved before the change.
        assertEquals(true, ((android.widget.RadioButton) list.getChildAt(2).findViewById(R.id.rdoRowRadio)).isChecked());
        // Row 3 shows 20 in Persian digits, and picking it stores 20.
        assertEquals("۲۰", ((TextView) list.getChildAt(3).findViewById(R.id.txtRowTitle)).getText().toString());
        list.getChildAt(3).findViewById(R.id.llSelectRow).performClick();
        assertEquals(20, NotifyManager.getInstance(a).getTextSize());

        pick(a.findViewById(R.id.ll_config_widget_bg_color), 0xFF009688);
        pick(a.findViewById(R.id.ll_config_widget_text_color), 0xFFFFEB3B);
        ((SeekBar) a.findViewById(R.id.sb_config_widget_bg_transparency)).setProgress(40);
        // The label follows the seek bar at once, and the same 40 is stored.
        assertEquals("40 %", ((TextView) a.findViewById(R.id.tv_config_widget_bg_transparency)).getText().toString());
        a.findViewById(R.id.tv_widget_toggle_icon).performClick(); // Persian digits off
        assertEquals(40, WidgetManager.getInstance(a).getBgTransparency());

        // A saved location gives the widget update a place to compute prayer times for.
        NLocationManager.getInstance(a).saveLocation("تهران", "تهران", "51.389", "35.689");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(a));
        int id = widgets.createWidget(WidgetOwghat.class, R.layout.widget_owghat);
        new WidgetOwghat().onUpdate(a, AppWidgetManager.getInstance(a), new int[]{id});
        View widget = widgets.getViewFor(id);
        // Opaque 0xFF009688 at 40 % transparency becomes alpha 0x66: 0.4 * 255 = 102 = 0x66.
        assertEquals(0x66009688, ((ColorDrawable) widget.findViewById(R.id.fl_main_widget_owghat).getBackground()).getColor());
        // A MyPrayTime with the same saved location gives the sunrise text the widget is expected
        // to show.
        MyPrayTime pt = new MyPrayTime(a, "");
        pt.updateTimes();
        TextView sunrise = widget.findViewById(R.id.mtv_widget_owghat_time_sunrise);
        assertEquals(pt.getSunrise(), sunrise.getText().toString());
        int yellow = 0;
        // Counts the prayer time views drawn in the chosen yellow; five of them must be.
        for (int row : WidgetOwghat.prayerTimeViewIds)
            if (((TextView) widget.findViewById(row)).getCurrentTextColor() == 0xFFFFEB3B) yellow++;
        assertEquals(5, yellow); // all but the highlighted next prayer
    }
}
