package ir.obsanor.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import ir.obsanor.R;
import ir.obsanor.widget.persiandatepicker.util.PersianCalendar;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIn;

/** J04: the wizard's date check shows the stand-in's date, which matches this machine's. */
@RunWith(RobolectricTestRunner.class)
public class InitialConfig3FragmentTest {
    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void dateCheckGetsTheStandInsTime() throws Exception {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        InitialConfig3Fragment page = InitialConfig3Fragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        TextView date = page.requireView().findViewById(R.id.tvCurrentDateValue);
        StandIn.await(() -> date.getText().length() > 0);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        String today = new PersianCalendar(day.parse(day.format(new Date())).getTime()).getPersianLongDate();
        assertEquals(today, date.getText().toString());
        assertEquals(View.GONE, page.requireView().findViewById(R.id.tvCurrentDateHint).getVisibility());
        assertEquals(1, standIn.server.received("initial/gettime/").size());
    }
}
