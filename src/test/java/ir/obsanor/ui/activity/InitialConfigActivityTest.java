/*
 * Drives the five-page setup wizard of InitialConfigActivity page by page under Robolectric. open
 * builds the activity, jumps the ViewPager2 to a page without animation and advances the main
 * looper by a second. page finds that page's fragment by its "f" plus index tag, and click taps a
 * view in it and idles again. Tests check the header counter and title, saved preferences such as
 * the azan list, runtime permission handling, and that finishing records InitialConfig and starts
 * MainActivity.
 */
package ir.obsanor.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import info.bramevik.framework.helper.NHelperPreference;

import ir.obsanor.R;
import ir.obsanor.WizardTestUtil;
import ir.obsanor.azan.data.api.preference.AzanManager;
import ir.obsanor.data.api.preferences.LanguageManager;
import ir.obsanor.data.api.preferences.NLocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InitialConfigActivityTest {

    /**
     * Preferences and singletons are read through the application context, so values set before
     * open and checked after the activity finishes do not depend on the activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<InitialConfigActivity> controller;
    private InitialConfigActivity activity;

    @Before
    public void setUp() {
        // Resets the wizard's singletons before each test so state saved by an earlier test does
        // not leak in. The no-city test depends on starting with nothing stored.
        WizardTestUtil.resetSingletons();
    }

    /** The language singleton keeps this test's context, and one test switches it to English. */
    @After
    public void tearDown() throws Exception {
        SettingsTests.resetSingletons();
    }

    private void open(int pageIndex) {
        controller = Robolectric.buildActivity(InitialConfigActivity.class).setup();
        activity = controller.get();
        // Page 0 is where the wizard opens, so only later pages need the jump; false skips the
        // page animation.
        if (pageIndex > 0) ((ViewPager2) activity.findViewById(R.id.viewPager)).setCurrentItem(pageIndex, false);
        idle();
    }

    private void idle() {
        // Advancing the clock by a second runs work posted with a delay up to that long, not only
        // what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private View page(int index) {
        // The "f" plus index tag matches the default tag ViewPager2's fragment adapter gives page
        // fragments. requireView throws if that page's view was never created.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("f" + index);
        return fragment.requireView();
    }

    private void click(int pageIndex, int viewId) {
        page(pageIndex).findViewById(viewId).performClick();
        idle();
    }

    private void assertHeader(int page, int titleRes) {
        // The counter is one-based over five pages, so page index 0 shows 1/5. The title is
        // compared through getString, so the check follows the current language.
        assertEquals(page + "/5", ((TextView) activity.findViewById(R.id.pageCounter)).getText().toString());
        assertEquals(activity.getString(titleRes), ((TextView) activity.findViewById(R.id.pageTitle)).getText().toString());
    }

    private void assertWizardEndedOnMain() {
        // The wizard counts as done only when the InitialConfig flag is true, MainActivity was
        // started next and this activity is finishing.
        assertTrue(NHelperPreference.getBoolean(app, "InitialConfig", false));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensOnPageOneAndMovesThroughTheFivePages() {
        // A saved city lets the first page's next button move on instead of opening the location
        // picker, as the following test shows.
        NLocationManager.getInstance(app).saveLocation("قم", "قم", "50.8764", "34.6401");
        open(0);
        assertHeader(1, 2131886267);
        click(0, R.id.tv_config_step_1_button_next);
        assertHeader(2, 2131886270);
        click(1, R.id.btnNext);
        assertHeader(3, 2131886281);
        // Back from page 3 returns to page 2. Next from there reaches page 3 again before moving
        // on to 4.
        click(2, R.id.btnBack);
        assertHeader(2, 2131886270);
        click(1, R.id.btnNext);
        click(2, R.id.btnNext);
        assertHeader(4, 2131886283);
        click(3, R.id.btnNext);
        assertHeader(5, 2131886286);
    }

    @Test
    public void withoutAStoredCityNextOpensThePickerWhoseCityThePageShows() {
        open(0);
        TextView city = page(0).findViewById(R.id.tv_config_city_text);
        assertEquals("", city.getText().toString());

        click(0, R.id.tv_config_step_1_button_next);
        // Instead of moving on, next shows the no-location toast, stays at 1/5 and starts
        // SetLocationActivity.
        assertEquals(activity.getString(R.string.initial_config_0_2_no_location_msg), WizardTestUtil.lastToast());
        assertHeader(1, 2131886267);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetLocationActivity.class.getName(), started.getComponent().getClassName());
        // The wizard is paused while the picker runs, as if the user had left it. Resuming it
        // afterwards makes the first page reread the city, so the same TextView shows it without
        // reopening the wizard.
        controller.pause();
        SetLocationActivity picker = Robolectric.buildActivity(SetLocationActivity.class, started).setup().get();
        picker.findViewById(R.id.tv_select_ostan).performClick();
        WizardTestUtil.pickInDialog("گیلان");
        picker.findViewById(R.id.tv_select_city).performClick();
        WizardTestUtil.pickInDialog("رشت");
        controller.resume();
        idle();

        assertEquals("رشت", city.getText().toString());
    }

    @Test
    public void azanTicksAreSavedAsTheAzanList() {
        open(2);
        click(2, R.id.llAzanFajr);
        click(2, R.id.llAzanAsr);
        click(2, R.id.llAzanIsha);
        // Asr is tapped a second time, which unticks it, so only Fajr and Isha remain.
        click(2, R.id.llAzanAsr);
        click(2, R.id.btnNext);

        // The list is saved as comma-joined names with a leading comma, and next moves on to page
        // 4.
        assertEquals(",Fajr,Isha", AzanManager.getInstance(app).getAzanList());
        assertHeader(4, 2131886283);
    }

    @Test
    public void permissionRowAsksAndShowsTheState() {
        open(3);
        View more = page(3).findViewById(R.id.imgPermissionPhoneStateMore);
        // The more arrow shows while the phone-state permission is not granted.
        assertEquals(View.VISIBLE, more.getVisibility());

        click(3, R.id.llPermissionPhoneState);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        // Robolectric does not answer permission requests itself, so the result is delivered by
        // hand as denied. The page then shows a denial toast and keeps the row askable.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("Permission denied", WizardTestUtil.lastToast());
        assertEquals(View.VISIBLE, more.getVisibility());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // After the grant, a pause and resume make the page recheck the permission. The arrow
        // hides and the row loses its click listener.
        controller.pause().resume();
        idle();
        assertEquals(View.GONE, more.getVisibility());
        assertFalse(page(3).findViewById(R.id.llPermissionPhoneState).hasOnClickListeners());
    }

    @Test
    public void lastPageSavesInitialConfigAndOpensMain() {
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // Marks the app as exempt from battery optimizations so the last page starts with its
        // support button enabled. The last test finds it disabled when this is not set.
        shadowOf(pm).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        open(4);
        assertTrue(page(4).findViewById(R.id.support_btn).isEnabled());

        click(4, R.id.support_btn);

        assertWizardEndedOnMain();
    }

    /** Azan accepted without the battery exemption keeps continue enabled after a resume. */
    @Test
    public void azanSwitchedOnKeepsContinueEnabledAfterAResume() {
        open(4);
        click(4, R.id.azanToggle);
        // Switching azan on opens a dialog, and apply accepts it. The pause and resume then make
        // the page recheck its state, and the support button must stay enabled even though no
        // exemption was set.
        ShadowDialog.getLatestDialog().findViewById(R.id.apply).performClick();
        controller.pause().resume();
        idle();
        assertTrue(page(4).findViewById(R.id.support_btn).isEnabled());
    }

    @Test
    public void laterOnTheLastEnglishPageEndsTheWizard() throws Exception {
        // Resetting again before setting English gives LanguageManager this test's context.
        // tearDown resets afterwards so English does not reach later tests.
        SettingsTests.resetSingletons();
        LanguageManager.getInstance(app).setLanguage("en");
        open(4);
        assertEquals("Battery optimization", ((TextView) activity.findViewById(R.id.pageTitle)).getText().toString());
        assertFalse(page(4).findViewById(R.id.support_btn).isEnabled());

        // Without the exemption the support button is disabled, but the battery button still ends
        // the wizard the same way.
        click(4, R.id.batteryButton);

        assertWizardEndedOnMain();
    }
}
