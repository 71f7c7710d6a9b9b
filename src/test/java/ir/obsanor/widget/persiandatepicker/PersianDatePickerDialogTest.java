package ir.obsanor.widget.persiandatepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ContextThemeWrapper;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ir.obsanor.widget.persiandatepicker.util.PersianCalendar;

@RunWith(RobolectricTestRunner.class)
public class PersianDatePickerDialogTest {

    private final List<Object> answers = new ArrayList<>();

    private Dialog open(PersianCalendar init) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new PersianDatePickerDialog(new ContextThemeWrapper(activity,
                com.google.android.material.R.style.Theme_MaterialComponents_Light))
                .setPositiveText("باشه").setNegativeText("بیخیال").setTodayText("امروز").setTodayVisible(true)
                .setMinYear(1403).setMaxYear(1404).setInitDate(init)
                .setTitleType(PersianDatePickerDialog.DAY_MONTH_YEAR).setShowInBottomSheet(true)
                .setListener(new PersianPickerListener() {
                    @Override
                    public void onDateSelected(PersianCalendar persianCalendar) {
                        answers.add(persianCalendar);
                    }

                    @Override
                    public void onDismissed() {
                        answers.add("dismissed");
                    }
                }).show();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void handsBackTheChosenPersianDayAtTheInitialTime() {
        PersianCalendar init = new PersianCalendar();
        init.setDateTime(1403, 1, 1, 9, 30);
        Dialog dialog = open(init);
        List<View> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), views);
        List<NumberPicker> wheels = new ArrayList<>();
        for (View v : views) if (v instanceof NumberPicker) wheels.add((NumberPicker) v);
        assertEquals(1403, wheels.get(0).getValue());
        assertEquals(1, wheels.get(1).getValue());
        assertEquals(1404, wheels.get(0).getMaxValue());
        assertTrue(hasText(views, "1 فروردین 1403"));

        wheels.get(1).setValue(12);
        wheels.get(2).setValue(30);
        click(views, "باشه");

        PersianCalendar chosen = (PersianCalendar) answers.get(0);
        assertEquals("1403/12/30", chosen.getPersianShortDate());
        assertEquals(2025, chosen.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, chosen.get(Calendar.MONTH));
        assertEquals(20, chosen.get(Calendar.DAY_OF_MONTH));
        assertEquals("09:30", chosen.getTimeText());
        assertEquals(1, answers.size());

        Dialog second = open(init);
        views.clear();
        collect(second.getWindow().getDecorView(), views);
        click(views, "بیخیال");
        assertEquals("dismissed", answers.get(1));
    }

    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static boolean hasText(List<View> views, String text) {
        for (View v : views) if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        return false;
    }

    private static void click(List<View> views, String text) {
        for (View v : views) if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
