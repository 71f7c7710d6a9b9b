/*
 * Counts the steps of a chosen daily prayer and shows each step as a dot image, a sajde image and
 * two labels. onCreate builds the views and action bar, then startSensors registers a proximity
 * listener and binds clicks. In touch mode the sensor drives counting; otherwise taps on the root
 * layout do. Tapping a prayer label starts a session. Each accepted count raises rakatCount, plays
 * a tick, and either ends the session at that prayer's target or animates in the images for the
 * new step. The fields rakatCount, counting, selectedPrayer, nightMode and touchMode are shared by
 * the dialogs, click handlers and sensor callback.
 */
package ir.obsanor.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import info.bramevik.framework.activity.NAppCompatActivity;
import info.bramevik.framework.helper.NHelperTextSize;
import info.bramevik.framework.helper.NHelperView;

import ir.obsanor.R;
import ir.obsanor.core.ApplicationLoader;
import ir.obsanor.playSound.PlaySoundTest;
import ir.obsanor.theme.ui.customView.ThemedLinearLayout;
import ir.obsanor.theme.utils.ThemeUtils;
import ir.obsanor.ui.customview.NDialogError;
import ir.obsanor.ui.customview.NDialogInfo;
import ir.obsanor.ui.customview.NDialogSelectOptions;
import ir.obsanor.utils.Preference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RakatShomarActivity
        extends NAppCompatActivity
        implements SensorEventListener {

    private Ui ui;

    /**
     * Plays the tick on each accepted count and is stopped in onDestroy; toggleSound skips it when
     * null.
     */
    private PlaySoundTest soundPlayer = new PlaySoundTest(getContext());

    /**
     * Number of accepted counts in the current session; updateRakatText uses it as a 1-based index
     * into eight-entry tables, two counts per rakat.
     */
    int rakatCount = 0;
    /**
     * 1 while a prayer session is active, 0 otherwise; countRakat ignores all input unless it is
     * 1.
     */
    int counting = 0;
    /**
     * 0 means no prayer; 1 to 5 are the ids assigned in bindClickListeners and checked in
     * isSessionComplete and updatePrayerHighlight.
     */
    int selectedPrayer = 0;

    boolean nightMode = false;
    /**
     * True when proximity events count and false when root-layout taps count; it is forced false
     * whenever sensor or wake-lock setup throws or registration fails.
     */
    boolean touchMode = true;

    /**
     * Wall-clock milliseconds of the last accepted count; it starts at 0, so the first count
     * always clears the two-second gap.
     */
    double lastTapTime;

    /**
     * Screen-dim lock with a 15-minute timeout, taken in startSensors and whenever touch mode is
     * turned back on.
     */
    protected PowerManager.WakeLock wakeLock;
    /**
     * Kept so onDestroy can unregister this listener.
     */
    SensorManager sensorManager;

    // ===================== LIFECYCLE =====================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews must run first, because setupActionBar and startSensors both read views from
        // ui.
        super.onCreate(savedInstanceState);
        initViews();
        setupActionBar();
        startSensors();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The isHeld check matters because a lock acquired with a timeout releases itself when the
        // time runs out, and releasing an unheld lock throws.
        toggleSound(false);
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        super.onDestroy();
    }

    // ===================== UI =====================

    private void initViews() {
        applyTheme();
        setContentView(R.layout.frag_select_rakat_shomar);

        setFullscreen(Preference.isFullScreen(getContext()));
        setKeepScreenOn(Preference.isScreenOn(getContext()));

        // All view lookups go into one holder; every later method assumes these fields are filled.
        ui = new Ui();
        ui.rootLayout = findViewById(R.id.layout_root);
        ui.llRakat = findViewById(R.id.llRakat);
        ui.txtActionBarTitle = findViewById(R.id.txtActionBarTitle);
        ui.tvRakat = findViewById(R.id.tvRakat);
        ui.tvSejde = findViewById(R.id.tvSejde);
        ui.tvNamazEsha = findViewById(R.id.tvNamazEsha);
        ui.tvNamazMaghrib = findViewById(R.id.tvNamazMaghrib);
        ui.tvNamazAsr = findViewById(R.id.tvNamazAsr);
        ui.tvNamazNoon = findViewById(R.id.tvNamazNoon);
        ui.tvNamazFajr = findViewById(R.id.tvNamazFajr);
        ui.tvTochDesc = findViewById(R.id.tvTochDesc);
        ui.imgRakatShomar = findViewById(R.id.imgRakatShomar);
        ui.imgSejdeShomar = findViewById(R.id.imgSejdeShomar);
    }

    private void setupActionBar() {
        ui.txtActionBarTitle.setText(getContext().getString(R.string.templeteOption_RakatShomar));
        // The overflow icon opens the options sheet; the back icon is shown as well.
        actionBarMoreIconShow(this::showOptionsDialog);
        actionBarBackIconShow();
    }

    private void startSensors() {
        // Any exception here drops to the catch and switches to tap mode, so the activity still
        // works without a proximity sensor.
        try {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            Sensor proxSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            // registerListener returns false when no default proximity sensor exists (a null
            // sensor), which also falls back to tap mode.
            if (!sensorManager.registerListener(this, proxSensor, SensorManager.SENSOR_DELAY_NORMAL)) {
                touchMode = false;
            }

            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Rakat Shomar Tag");
            // 15 * 60 * 1000 = 900000 ms, so the lock lapses on its own after fifteen minutes. It
            // is taken here whether or not the listener registered.
            wakeLock.acquire(15 * 60 * 1000L);

        } catch (Exception e) {
            e.printStackTrace();
            touchMode = false;
        }

        // Runs after the try block in every case, so the counter, colors and click handlers are
        // set up even when the sensor path failed.
        resetCounter();
        applyColors();
        bindClickListeners();
        // The description view shows only in tap mode.
        ui.tvTochDesc.setVisibility(touchMode ? View.GONE : View.VISIBLE);
    }

    private void showOptionsDialog() {

        ArrayList<NDialogSelectOptions.StructureItems> items = new ArrayList<>();

        // Items are added in the same order as the switch cases below: 0 reset, 1 day/night, 2
        // touch mode, 3 help. Labels 1 and 2 read the current state each time the sheet opens.
        items.add(new NDialogSelectOptions.StructureItems(getString(R.string.txt_Reset), null));
        items.add(new NDialogSelectOptions.StructureItems(getString(nightMode ? R.string.txt_DayMode : R.string.txt_nightMode), null));
        items.add(new NDialogSelectOptions.StructureItems(getString(touchMode ? R.string.templete_DisableTouchMode : R.string.templete_EnableTouchMode), null));

        items.add(new NDialogSelectOptions.StructureItems(getString(R.string.btn_Desc), null));

        new NDialogSelectOptions(getActivity())
                .setMessage(getString(R.string.txt_Options))
                .setItems(items)
                .setCancelable(true)
                .setDismissOnSelect(true)
                .setBottomSheet(true)
                .setWindowAtTopLeft(true)
                .setBackground(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.bg_features_back, null))
                .setTextColor(R.color.colorBlack)
                .setTextSize(NHelperTextSize.getDimensionOr(getContext(), R.dimen.dp_16, 16))
                .setColorValue(R.color.secondary)
                .setOnItemSelectedListener(new NDialogSelectOptions.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int which) {
                        switch (which) {
                            case 0:
                                // During a session, reset waits for confirmation through the
                                // dialog's Boolean listener. Outside a session only the colors are
                                // reapplied.
                                if (counting == 1) {
                                    new NDialogError(getActivity())
                                            .setMessage(getString(R.string.txt_Reset))
                                            .setCancelable(true)
                                            .setTitle(getString(R.string.btn_Reset))
                                            .setListener(this::onConfirmReset)
                                            .show();
                                } else {
                                    applyColors();
                                }
                                break;
                            case 1:
                                // Switching day/night resets the session without asking, since
                                // resetCounter reloads the tag image for the new mode.
                                nightMode = !nightMode;
                                resetCounter();
                                applyColors();
                                break;
                            case 2:
                                // Same confirmation rule as reset; outside a session the toggle
                                // runs directly with true.
                                if (counting == 1) {
                                    new NDialogError(getActivity())
                                            .setMessage(getString(R.string.txt_Reset))
                                            .setCancelable(true)
                                            .setTitle(getString(R.string.btn_Reset))
                                            .setListener(this::onConfirmTouchToggle)
                                            .show();
                                } else {
                                    onConfirmTouchToggle(true);
                                }
                                break;
                            case 3:
                                new NDialogInfo(getActivity())
                                        .setTitle(getString(R.string.txt_Help))
                                        .setCancelable(true)
                                        .setMessage(getString(R.string.templete_tag_desc))
                                        .show();
                                break;
                        }
                    }

                    // A declined dialog passes false and leaves the session untouched.
                    private void onConfirmReset(Boolean confirmed) {
                        if (confirmed) {
                            resetCounter();
                            applyColors();
                        }
                    }

                    private void onConfirmTouchToggle(Boolean confirmed) {
                        if (confirmed) {
                            // Turning touch mode on takes a fresh fifteen-minute lock; if that
                            // throws, it falls back to tap mode. Turning it off releases a
                            // still-held lock.
                            touchMode = !touchMode;
                            if (touchMode) {
                                try {
                                    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                                    wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Rakat Shomar Tag");
                                    wakeLock.acquire(15 * 60 * 1000L);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    touchMode = false;
                                }
                            } else if (wakeLock != null && wakeLock.isHeld()) {
                                wakeLock.release();
                            }
                            ui.tvTochDesc.setVisibility(touchMode ? View.GONE : View.VISIBLE);
                        }
                    }
                })
                .show();
    }

    // ===================== PRAYER SELECTION =====================

    private void bindClickListeners() {

        // Maps each label to its prayer id. HashMap order does not matter here, because each view
        // gets its own listener.
        Map<TextView, Integer> prayers = new HashMap<>();
        prayers.put(ui.tvNamazFajr, 1);
        prayers.put(ui.tvNamazNoon, 2);
        prayers.put(ui.tvNamazAsr, 3);
        prayers.put(ui.tvNamazMaghrib, 4);
        prayers.put(ui.tvNamazEsha, 5);

        for (Map.Entry<TextView, Integer> entry : prayers.entrySet()) {
            entry.getKey().setOnClickListener(v -> onPrayerClick(entry, v));
        }

        // Root taps reach countRakat only in tap mode; see onRakatClick.
        ui.rootLayout.setOnClickListener(this::onRakatClick);
    }

    private void onPrayerClick(Map.Entry<TextView, Integer> entry, View view) {
        int prayerId = entry.getValue();
        selectPrayer(prayerId);
    }

    private void onRakatClick(View view) {
        if (!touchMode) {
            countRakat();
        }
    }

    private void selectPrayer(int prayerId) {
        // Tapping the prayer already selected does nothing.
        if (prayerId == selectedPrayer) return;

        // Confirmation is asked only once a session has counted at least once; a selected but
        // uncounted prayer is replaced silently.
        if (counting == 1 && rakatCount > 0) {
            new NDialogError(getActivity())
                    .setMessage(getString(R.string.txt_Reset))
                    .setCancelable(true)
                    .setTitle(getString(R.string.btn_Reset))
                    .setListener(b -> confirmSelectPrayer(prayerId, b))
                    .show();
        } else {
            resetCounter();
            selectedPrayer = prayerId;
            counting = 1;
            updatePrayerHighlight();
        }
    }

    /**
     * Does the same as the else branch in selectPrayer, but only after a confirmed dialog.
     */
    private void confirmSelectPrayer(int prayerId, Boolean b) {
        if (b) {
            resetCounter();
            selectedPrayer = prayerId;
            counting = 1;
            updatePrayerHighlight();
        }
    }

    // ===================== COUNTER LOGIC =====================

    private void countRakat() {
        // Milliseconds are held in a double and turned into seconds. For example, counts at 10000
        // and 11500 ms give 1.5, which is rejected. lastTapTime is not moved, so the next gap is
        // still measured from 10000.
        double now = System.currentTimeMillis();
        double interval = (now - lastTapTime) / 1000;

        // taps closer than two seconds apart are ignored
        if (counting == 1 && interval >= 2) {
            lastTapTime = now;
            rakatCount++;

            // The tick plays before the completion check, so the final count sounds too.
            toggleSound(true);

            // For example, with prayer 4 the sixth count ends the session here, before the step
            // images are shown or animated.
            if (isSessionComplete()) {
                finishSessionDelayed();
                return;
            }

            showSejdeViews();

            // updateRakatText runs when the fade-in starts, so the new images and labels appear as
            // llRakat begins to animate.
            final Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.rakat_fadein);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    updateRakatText();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            ui.llRakat.startAnimation(anim);
        }
    }

    private boolean isSessionComplete() {
        // The targets are 4, 8, 8, 6 and 8 counts; all stay within the eight-entry tables of
        // updateRakatText. With no prayer selected this is always false.
        return (selectedPrayer == 1 && rakatCount == 4) ||
                (selectedPrayer == 2 && rakatCount == 8) ||
                (selectedPrayer == 3 && rakatCount == 8) ||
                (selectedPrayer == 4 && rakatCount == 6) ||
                (selectedPrayer == 5 && rakatCount == 8);
    }

    private void finishSessionDelayed() {
        // Clearing counting at once makes countRakat ignore further input. rakatCount stays until
        // the next resetCounter.
        counting = 0;
        selectedPrayer = 0;

        // After 4000 ms the idle icons appear only if no new session has set counting back to 1 in
        // the meantime.
        ApplicationLoader.getHandler().postDelayed(() -> {
            if (counting == 0) showIdleIcons();
        }, 4000);
    }

    /**
     * Ends any session and returns to the starting look. The sejde image uses GONE, while the two
     * labels use INVISIBLE and keep their layout space.
     */
    private void resetCounter() {
        rakatCount = 0;
        counting = 0;
        selectedPrayer = 0;

        updatePrayerHighlight();

        ui.imgRakatShomar.setImageDrawable(ResourcesCompat.getDrawable(getContext().getResources(),
                nightMode ? R.drawable.rakat_tag_gray : R.drawable.rakat_tag_orange, null));
        ui.imgSejdeShomar.setVisibility(View.GONE);
        ui.tvRakat.setVisibility(View.INVISIBLE);
        ui.tvSejde.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the step views like resetCounter, but shows the idle image and leaves the counters as
     * they are.
     */
    private void showIdleIcons() {
        ui.imgRakatShomar.setImageDrawable(ContextCompat.getDrawable(getContext(),
                nightMode ? R.drawable.rakat_idle_night : R.drawable.rakat_idle));
        updatePrayerHighlight();
        ui.imgSejdeShomar.setVisibility(View.GONE);
        ui.tvRakat.setVisibility(View.INVISIBLE);
        ui.tvSejde.setVisibility(View.INVISIBLE);
    }

    // ===================== TEXT / ANIMATION =====================

    private void updateRakatText() {
        // Each table is indexed by rakatCount - 1, and counts pair up per rakat. For example,
        // count 3 gives dot_two, txt_rakatTwo, sajde_one_large and txt_sajde, while count 4 gives
        // dot_two, txt_rakatTwo, sajde_two_large and txt_tasahod.
        int[] dots1 = {
                R.drawable.dot_one, R.drawable.dot_one,
                R.drawable.dot_two, R.drawable.dot_two,
                R.drawable.dot_three, R.drawable.dot_three,
                R.drawable.dot_four, R.drawable.dot_four
        };

        int[] dots2 = {
                R.drawable.dotwhite_one, R.drawable.dotwhite_one,
                R.drawable.dotwhite_two, R.drawable.dotwhite_two,
                R.drawable.dotwhite_three, R.drawable.dotwhite_three,
                R.drawable.dotwhite_four, R.drawable.dotwhite_four
        };

        int[] sajde1 = {
                R.drawable.sajde_one_large, R.drawable.sajde_two_large,
                R.drawable.sajde_one_large, R.drawable.sajde_two_large,
                R.drawable.sajde_one_large, R.drawable.sajde_two_large,
                R.drawable.sajde_one_large, R.drawable.sajde_two_large
        };

        int[] sajde2 = {
                R.drawable.sajde_one2_large, R.drawable.sajde_two2_large,
                R.drawable.sajde_one2_large, R.drawable.sajde_two2_large,
                R.drawable.sajde_one2_large, R.drawable.sajde_two2_large,
                R.drawable.sajde_one2_large, R.drawable.sajde_two2_large
        };

        int[] rakatText = {
                R.string.txt_rakatOne, R.string.txt_rakatOne,
                R.string.txt_rakatTwo, R.string.txt_rakatTwo,
                R.string.txt_rakatThree, R.string.txt_rakatThree,
                R.string.txt_rakatFour, R.string.txt_rakatFour
        };

        int[] sejdeText = {
                R.string.txt_sajde, R.string.txt_tasahod,
                R.string.txt_sajde, R.string.txt_tasahod,
                R.string.txt_sajde, R.string.txt_tasahod,
                R.string.txt_sajde, R.string.txt_tasahod
        };

        // Any count outside 1..8 leaves the views as they are, so no table is indexed out of
        // range.
        if (rakatCount < 1 || rakatCount > 8) return;

        ui.imgRakatShomar.setImageDrawable(ContextCompat.getDrawable(getContext(),
                nightMode ? dots2[rakatCount - 1] : dots1[rakatCount - 1]));

        ui.imgSejdeShomar.setImageDrawable(ContextCompat.getDrawable(getContext(),
                nightMode ? sajde2[rakatCount - 1] : sajde1[rakatCount - 1]));

        ui.tvRakat.setText(getString(rakatText[rakatCount - 1]));
        ui.tvSejde.setText(getString(sejdeText[rakatCount - 1]));
    }

    private void showSejdeViews() {
        ui.imgSejdeShomar.setVisibility(View.VISIBLE);
        ui.tvRakat.setVisibility(View.VISIBLE);
        ui.tvSejde.setVisibility(View.VISIBLE);
    }

    /**
     * Gives the selected prayer label the active background and white text, and all others the
     * idle look; with selectedPrayer 0 none is highlighted.
     */
    private void updatePrayerHighlight() {

        Context ctx = getContext();
        Resources res = ctx.getResources();

        int colorActive = ContextCompat.getColor(ctx, R.color.textColorWhite);
        int colorIdle = ContextCompat.getColor(ctx, R.color.color_idleSelected);

        Drawable bgActive = ResourcesCompat.getDrawable(res, R.drawable.rakat_bg, null);
        // The idle background depends on nightMode and is one Drawable object shared by all
        // unselected labels.
        Drawable bgIdle = ResourcesCompat.getDrawable(res, nightMode ? R.drawable.other_day_radius_back : R.drawable.other_night_radius_back, null);

        Map<Integer, TextView> prayers = new HashMap<>();
        prayers.put(1, ui.tvNamazFajr);
        prayers.put(2, ui.tvNamazNoon);
        prayers.put(3, ui.tvNamazAsr);
        prayers.put(4, ui.tvNamazMaghrib);
        prayers.put(5, ui.tvNamazEsha);

        for (Map.Entry<Integer, TextView> entry : prayers.entrySet()) {
            TextView tv = entry.getValue();
            // The Integer key is unboxed for the comparison with the int field.
            boolean isSelected = entry.getKey() == selectedPrayer;

            tv.setBackground(isSelected ? bgActive : bgIdle);
            tv.setTextColor(isSelected ? colorActive : colorIdle);
        }
    }

    /**
     * The root background comes from a color resource at night and from the theme's colorSurface2
     * attribute by day.
     */
    private void applyColors() {
        if (nightMode) {
            NHelperView.setBackgroundColorRes(getContext(), ui.rootLayout, R.color.txt_night_mode);
        } else {
            ui.rootLayout.applyBackgroundColor(ThemeUtils.getThemeColor(getContext(), R.attr.colorSurface2));
        }

        Context ctx = getContext();

        Drawable bgIdle = ResourcesCompat.getDrawable(ctx.getResources(), nightMode ? R.drawable.other_day_radius_back : R.drawable.other_night_radius_back, null);
        int colorText = ContextCompat.getColor(ctx, nightMode ? R.color.textColorWhite : R.color.colorBlack);

        // Only these three labels follow the mode's text color; prayer label colors are left to
        // updatePrayerHighlight.
        TextView[] textColored = {ui.txtActionBarTitle, ui.tvRakat, ui.tvSejde};
        for (TextView tv : textColored) {
            tv.setTextColor(colorText);
        }

        // Gives all five prayer labels the idle background for the current mode.
        TextView[] prayerTexts = {ui.tvNamazAsr, ui.tvNamazEsha, ui.tvNamazFajr, ui.tvNamazMaghrib, ui.tvNamazNoon};
        for (TextView tv : prayerTexts) {
            tv.setBackground(bgIdle);
        }
    }

    // ===================== SENSOR =====================

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the proximity distance. Any nonzero reading triggers a count in touch mode,
        // a zero reading does not, and countRakat's two-second gap limits repeated events.
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
            float distance = event.values[0];
            if (distance != 0.0f && touchMode) {
                countRakat();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    // ===================== SOUND =====================

    private void toggleSound(boolean play) {
        // Playing takes the asset name; stopping is used on destroy.
        if (soundPlayer == null) return;

        if (play) {
            soundPlayer.playAsset("tik.mp3");
        } else {
            soundPlayer.stop();
        }
    }

    /**
     * Plain view holder filled once in initViews and read by every UI method.
     */
    private class Ui {
        ThemedLinearLayout rootLayout;
        LinearLayout llRakat;
        TextView txtActionBarTitle;
        TextView tvNamazEsha, tvNamazMaghrib, tvNamazNoon, tvNamazAsr, tvNamazFajr;
        TextView tvRakat, tvSejde;
        TextView tvTochDesc;
        ImageView imgRakatShomar, imgSejdeShomar;
    }
}
