/*
 * Drives a settings screen for prayer-time calculation, azan playback and pre-azan alerts.
 * onCreateView looks up the views and wires click and seek-bar listeners. On each resume,
 * refreshViews reads the stored values from AzanManager, AzanAlertManager and the sound managers
 * into labels, indicators and seek bars, then reveals the scroll view that bindViews hid. Every
 * edit writes straight to a preference manager; the calculation options, both prayer lists and the
 * alert offset also call rescheduleAlarms, which cancels and schedules all azans and alerts again.
 * Muezzin and alert previews share one PlaySoundTest player and the previewPlaying flag, which
 * onPause resets; loudness changes play an asset beep through a separate MediaPlayer.
 */
package ir.obsanor.ui.fragment;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import info.bramevik.framework.helper.NHelperApp;
import info.bramevik.framework.helper.NHelperFile;
import info.bramevik.framework.helper.NHelperString;
import info.bramevik.framework.helper.NHelperTextSize;
import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.helper.NToster;

import ir.obsanor.R;
import ir.obsanor.azan.AzanAlertScheduler;
import ir.obsanor.azan.AzanScheduler;
import ir.obsanor.azan.data.api.preference.AzanAlertManager;
import ir.obsanor.azan.data.api.preference.AzanAlertSoundManager;
import ir.obsanor.azan.data.api.preference.AzanManager;
import ir.obsanor.azan.data.api.preference.AzanMuezzinManager;
import ir.obsanor.data.api.preferences.LanguageManager;
import ir.obsanor.data.model.AzanAlertModel;
import ir.obsanor.data.model.AzanMuezzinModel;
import ir.obsanor.playSound.PlaySoundTest;
import ir.obsanor.playSound.PlaySoundUtils;
import ir.obsanor.theme.ui.customView.ThemedAppCompatImageView;
import ir.obsanor.theme.ui.customView.ThemedAppCompatTextView;
import ir.obsanor.theme.ui.customView.ThemedScrollView;
import ir.obsanor.theme.utils.ThemeUtils;
import ir.obsanor.ui.activity.AzanAlertSoundActivity;
import ir.obsanor.ui.activity.AzanMuezzinActivity;
import ir.obsanor.ui.activity.SetLocationActivity;
import ir.obsanor.ui.customview.NDialogSelectCheckBox;
import ir.obsanor.ui.customview.NDialogSelectOptions;
import ir.obsanor.utils.FragmentUtils;
import ir.obsanor.utils.MyPrayTime;
import ir.obsanor.utils.app.NDirectory;

import java.util.ArrayList;

/**
 * The expanded state of the three sections lives only in the boolean fields below, not in saved
 * instance state, so a recreated fragment starts with all three flags false. Nothing else is
 * passed in, which is why newInstance only calls the constructor.
 */
public class ConfigLocationFragment extends Fragment {

    /**
     * Each flag flips on a click of its header button. The new value sets the section's
     * visibility, VISIBLE when true and GONE when false, and picks the drawable the header shows.
     */
    private boolean owghatExpanded = false;
    private boolean azanExpanded = false;
    private boolean alertAzanExpanded = false;
    /**
     * True from the moment a preview starts until it completes, fails, is stopped by a second
     * click or the fragment pauses. While it is true, a click on either preview button stops
     * playback instead of starting a new sound.
     */
    private boolean previewPlaying = false;

    /**
     * Reassigned on every playBeep call. Each instance releases itself from its own completion
     * listener, so an earlier beep is not reached through this field once a newer one has been
     * created.
     */
    MediaPlayer beepPlayer;

    private ThemedScrollView scrollView;
    private LinearLayout llConfigSelectCity, llConfigAzan, llConfigAzanAlert, llConfigOwghat;
    private ThemedAppCompatTextView btnToggleOwghat, btnToggleAzan, indicatorAzanNotify, indicatorAzanEnabled, indicatorAzanSound, indicatorAlertEnabled, indicatorAlertNotify, btnToggleAlertAzan;
    private ThemedAppCompatImageView btnMuezzinPreview, btnAlertPreview;
    private LinearLayout llOwghatType,llOwghatLocalHour, llOwghatArzeJografi, llOwghatCalcuAsr, llNimeshabType, llAzans, llAzanShowNotify, llAzansAlert;
    private TextView tvOwghatType, tvCurrentLocation, tvOwghatLocalHour, tvOwghatArzeJografi, tvOwghatCalcuAsr, tvNimeshabType, tvAlertTime, tvAzans, tvMuezzin, tvAzansAlert, tvAlertSound;
    private ImageView imgAlertTimeValue, imgAlertTimeValueHigh, imgLoudnessValueHigh, imgLoudnessValue, imgAlertLoudnessValueHigh, imgAlertLoudnessValue;
    private SeekBar sbAlertTime, sbLoudness, sbAlertLoudness;

    /**
     * One player serves both the muezzin and the alert preview. It is replaced on each new
     * preview, and playAzanPreview and onPause stop it before anything else happens to it.
     */
    private PlaySoundTest previewPlayer;

    /**
     * Maps the stored prayer keys, as they appear in the comma lists and in the dialogs' id
     * arrays, to the int that getString turns into the display name. Any other key, including one
     * in a different letter case, returns 0.
     */
    private int prayerNameToResId(String key) {
        switch (key) {
            case "Fajr":
                return 2131887194;
            case "Sunrise":
                return 2131887200;
            case "Noon":
                return 2131887198;
            case "Sunset":
                return 2131887202;
            case "Maghrib":
                return 2131887196;
            case "Midnight":
                return R.string.CalendarSheetPrayTimeMidnight;
            case "Isha":
                return 2131887195;
            case "Asr":
                return 2131887193;
            default:
                return 0;
        }
    }

    public static ConfigLocationFragment newInstance() {
        return new ConfigLocationFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the preview flag as well as stopping the player. Without this, the next preview
        // click would take the stop branch in playAzanPreview and play nothing. Both preview
        // buttons' icons are reset here.
        if (previewPlaying) {
            previewPlaying = false;
            btnMuezzinPreview.setImageDrawable(requireContext(), 2131231241);
            btnAlertPreview.setImageDrawable(requireContext(), 2131231241);
        }
        if (previewPlayer != null) previewPlayer.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        NLog.print("ConfigLocationFragment onResume()");
        // Runs on every resume, so values changed in the screens that openSetLocation,
        // openMuezzinPicker and openAlertSoundPicker start are shown when the user comes back. The
        // same call makes the scroll view visible the first time.
        refreshViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment machinery adds the returned view
        // to the container itself.
        View root = inflater.inflate(2131558500, container, false);
        NLog.print("ConfigLocationFragment onCreateView");

        // Views must be bound before bindClickListeners, which dereferences those fields. No
        // values are filled in here; refreshViews does that in onResume.
        bindViews(root);
        setupBackPressed();
        bindClickListeners();

        return root;
    }

    /**
     * Guard at the top of the methods that call requireContext() or touch the views. A false result is logged,
     * and the caller returns without changes.
     */
    private boolean isFragmentAttached() {
        if (!FragmentUtils.isFragmentReady( this, getContext() )) {
            NLog.logError("ConfigLocationFragment Fragment not attached to context");
            return false;
        }
        return true;
    }

    /**
     * Stores every view reference the other methods use, all taken from the layout inflated in
     * onCreateView. If the attach check fails, the method returns and the fields stay null.
     */
    private void bindViews(View v) {

        if (!isFragmentAttached()) {
            return;
        }

        scrollView = v.findViewById(2131362639);

        llConfigSelectCity = v.findViewById(2131362304);
        llConfigAzan = v.findViewById(2131362293);
        btnToggleAzan = v.findViewById(2131362728);

        tvAlertTime= v.findViewById(2131362708);
        imgAlertTimeValue= v.findViewById(2131362162);
        imgAlertTimeValueHigh= v.findViewById(2131362163);
        sbAlertTime= v.findViewById(2131362569);
        llAzans = v.findViewById(2131362276);
        tvAzans = v.findViewById(2131362719);

        tvMuezzin= v.findViewById(2131362813);
        btnMuezzinPreview= v.findViewById(2131362178);
        imgLoudnessValue= v.findViewById(2131362174);
        imgLoudnessValueHigh= v.findViewById(2131362175);
        sbLoudness= v.findViewById(2131362571);

        llAzanShowNotify= v.findViewById(2131362275);
        indicatorAzanNotify= v.findViewById(2131362717);
        indicatorAzanEnabled= v.findViewById(2131362713);
        indicatorAzanSound= v.findViewById(2131362718);

        llConfigAzanAlert = v.findViewById(2131362294);
        btnToggleAlertAzan = v.findViewById(2131362729);
        llAzansAlert = v.findViewById(2131362277);
        tvAzansAlert = v.findViewById(2131362720);
        tvAlertSound = v.findViewById(2131362707);
        btnAlertPreview = v.findViewById(2131362161);
        imgAlertLoudnessValue = v.findViewById(2131362159);
        imgAlertLoudnessValueHigh = v.findViewById(2131362160);
        sbAlertLoudness = v.findViewById(2131362568);
        indicatorAlertEnabled = v.findViewById(2131362709);
        indicatorAlertNotify = v.findViewById(2131362710);

        tvCurrentLocation = v.findViewById(2131362762);
        
        tvOwghatLocalHour = v.findViewById(2131362842);
        llOwghatLocalHour = v.findViewById(2131362350);

        tvOwghatArzeJografi= v.findViewById(2131362840);
        llOwghatArzeJografi= v.findViewById(2131362348);

        tvOwghatCalcuAsr= v.findViewById(2131362841);
        llOwghatCalcuAsr= v.findViewById(2131362349);

        llNimeshabType= v.findViewById(2131362344);
        tvNimeshabType= v.findViewById(2131362830);

        llOwghatType = v.findViewById(2131362351);
        tvOwghatType = v.findViewById(2131362843);

        btnToggleOwghat = v.findViewById(2131362739);
        llConfigOwghat = v.findViewById(2131362301);

        // The content stays hidden until refreshViews has written every label, so sections appear
        // only once they are populated. refreshViews sets it VISIBLE as its last step.
        scrollView.setVisibility( View.INVISIBLE );

        /// icon horizental
        if ( !LanguageManager.getInstance(requireContext()).isRtl() ) {
            // In RTL layouts the three header buttons keep the drawable the layout gives them. For
            // LTR they get the same collapsed LTR drawable and theme tint that the toggle methods
            // use, so the first toggle back to collapsed looks the same as the start.
            btnToggleAzan.setCustomDrawable(requireContext(), 2131231134, 2);
            btnToggleAzan.setDrawableTintColor(ThemeUtils.getThemeColor(requireContext(), 2130968836));
            btnToggleAlertAzan.setCustomDrawable(requireContext(), 2131231134, 2);
            btnToggleAlertAzan.setDrawableTintColor(ThemeUtils.getThemeColor(requireContext(), 2130968836));
            btnToggleOwghat.setCustomDrawable(requireContext(), 2131231134, 2);
            btnToggleOwghat.setDrawableTintColor(ThemeUtils.getThemeColor(requireContext(), 2130968836));
        }

    }
    private void setupBackPressed() {
        // The callback is enabled from the start and always calls finish() on requireActivity() instead of
        // stepping back.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        requireActivity().finish();
                    }
                });
    }

    /**
     * Wires each interactive view. Calculation rows open a single-choice dialog, the two prayer
     * lists open checkbox dialogs, indicator rows flip a stored boolean, and the muezzin and
     * alert-sound labels start picker activities.
     */
    private void bindClickListeners() {

        if (!isFragmentAttached()) {
            return;
        }

        // Main Select City
        llConfigSelectCity.setOnClickListener( this::openSetLocation );

        // معرفی اوقات شرعی
        btnToggleOwghat.setOnClickListener( this::onOwghatToggleClick );
        /** --٪-- نوع اوقات شرعی  و   نوع نیمه‌شب و  ساعت محلی   --٪-- */
        llOwghatType.setOnClickListener( this::onOwghatClick );
        llNimeshabType.setOnClickListener( this::onNimeshabClick );
        llOwghatLocalHour.setOnClickListener( this::onLocalHourClick );
        /** --٪-- محاسبه العصر   --٪-- */
        llOwghatCalcuAsr.setOnClickListener( this::onCalcAsrClick );
        /** --٪-- ارز جغرافیایی   --٪-- */
        llOwghatArzeJografi.setOnClickListener( this::onArzeJografiClick );

        // Azan Notifications Config
        btnToggleAzan.setOnClickListener( this::onAzanSectionClick );
        /** --٪-- لیست اذان ها    --٪-- */
        llAzans.setOnClickListener( this::onAzanListClick );
        /** --٪-- اعلان دادن اذان ها    --٪-- */
        llAzanShowNotify.setOnClickListener( this::onAzanNotifyClick );

        indicatorAzanSound.setOnClickListener( this::onAzanSoundClick );
        indicatorAzanEnabled.setOnClickListener( this::onAzanEnabledClick );

        /** --٪-- پخش نمونه صدای مؤذن   --٪-- */
        btnMuezzinPreview.setOnClickListener( this::onMuezzinPreviewClick );

        imgAlertTimeValue.setOnClickListener( this::onAlertTimeDownClick );
        imgAlertTimeValueHigh.setOnClickListener( this::onAlertTimeUpClick );

        imgLoudnessValueHigh.setOnClickListener( this::onLoudnessUpClick );
        imgLoudnessValue.setOnClickListener( this::onLoudnessDownClick );
        tvMuezzin.setOnClickListener( this::openMuezzinPicker );

        // Azan loudness is stored only when the thumb is released, not on every progress step. A
        // drag therefore writes the setting once and plays one beep at the final level.
        sbLoudness.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int newValue = seekBar.getProgress();
                // Values outside 1..9 are ignored and nothing is stored. adjustAzanLoudness and
                // updateAzanLoudness keep the same range.
                if ( newValue >= 1 && newValue <= 9 ) {
                    AzanManager.getInstance(requireContext()).setLoudness( newValue );
                    playBeep("beep.mp3" , false );
                }
            }
        });

        // Handles the alert offset in minutes. The label follows the thumb live, but storing and
        // rescheduling wait for release, so a drag does not cancel and reschedule every alarm at
        // each step.
        sbAlertTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // SeekBar also calls this for programmatic setProgress changes, so updateAlertTime
                // and adjustAlertTime refresh the label through here as well as directly.
                int newValue = seekBar.getProgress();
                if (newValue >= -120 && newValue <= 120) {
                    updateAlertTimeText( newValue );
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch( SeekBar seekBar ) {
                int newValue = seekBar.getProgress();
                if (newValue >= -120 && newValue <= 120) {
                    AzanAlertManager.getInstance(requireContext()).setAlertTime(newValue);
                    rescheduleAlarms();
                }
            }
        });

        /// alert
        btnToggleAlertAzan.setOnClickListener( this::onAlertAzanSectionClick );
        /** --٪-- انتخاب اذان ها برای هشدار   --٪-- */
        llAzansAlert.setOnClickListener( this::onAlertAzanClick );

        indicatorAlertNotify.setOnClickListener( this::onAlertNotifyClick );
        indicatorAlertEnabled.setOnClickListener( this::onAlertEnabledClick );

        btnAlertPreview.setOnClickListener( this::onAlertPreviewClick );

        imgAlertLoudnessValueHigh.setOnClickListener( this::onAlertLoudnessUpClick );
        imgAlertLoudnessValue.setOnClickListener( this::onAlertLoudnessDownClick );
        tvAlertSound.setOnClickListener( this::openAlertSoundPicker );

        // Works like the azan loudness bar, but writes AzanAlertManager and beeps at the alert
        // level by passing isAlert true.
        sbAlertLoudness.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int newValue = seekBar.getProgress();
                if ( newValue >= 1 && newValue <= 9 ) {
                    AzanAlertManager.getInstance(requireContext()).setLoudness( newValue );
                    playBeep("beep.mp3" , true );
                }
            }
        });

    }

    /**
     * Pulls every stored setting into its view: calculation options, location, azan offset,
     * loudness and muezzin, the azan list and indicators, then the alert list, sound, indicators
     * and loudness. The scroll view is shown last.
     */
    private void refreshViews() {

        if (!isFragmentAttached()) {
            return;
        }

        /** --٪-- اوقات شرعی  --٪-- */
        updateOwghatLabel();
        updateNimeshabLabel();
        updateLocalHourLabel();
        /** --٪-- محاسبه العصر   --٪-- */
        updateCalcAsrLabel();
        /** --٪-- ارز جغرافیایی   --٪-- */
        updateArzeJografiLabel();

        updateCurrentLocation();

        /** --٪-- اعلانات اذان    --٪-- */
        updateAlertTime();
        /** --٪-- بلندی صدای اذان    --٪-- */
        updateAzanLoudness();
        /** --٪-- انتخاب مؤذن ها    --٪-- */
        updateMuezzinLabel();
        /** --٪-- لیست اذان ها    --٪-- */
        updateAzanLabel();

        updateAzanNotifyIcon();
        updateAzanEnabledIcon();
        updateAzanSoundIcon();

        updateAlertAzanLabel();
        updateAlertSoundLabel();
        updateAlertEnabledIcon();
        updateAlertNotifyIcon();
        updateAlertLoudness();

        scrollView.setVisibility( View.VISIBLE );

    }

    /** ------------------------------ Select City ------------------------------ */
    /** --٪-- openSetLocation  --٪-- */
    private void openSetLocation( View v) {
        // The location is chosen in its own activity. The new time zone label appears through
        // onResume and updateCurrentLocation when the user returns.
        NHelperApp.startActivityMaybeFinish( requireActivity() , SetLocationActivity.class , Boolean.FALSE );
    }
    private void updateCurrentLocation() {

        if (!isFragmentAttached()) {
            return;
        }

        try {
            // A new MyPrayTime is built with an empty string argument and asked to update its
            // times only to read its time zone for the label. Any exception is printed, and the
            // previous label text stays.
            MyPrayTime prayTime = new MyPrayTime(requireContext(), "");
            prayTime.updateTimes();
            tvCurrentLocation.setText( getString(2131886207, prayTime.getTimeZone()) );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }




    /** ------------------------------ Owghat ------------------------------ */
    /** --٪-- onOwghatToggleClick  --٪-- */
    private void onOwghatToggleClick( View v) {
        toggleOwghatSection();
    }
    /**
     * Each row handler only opens its dialog. The dialog's selection callback stores the value,
     * reschedules alarms and refreshes that row's label.
     */
    private void onOwghatClick(View v) {
        openOwghatDialog();
    }
    private void onNimeshabClick(View v) {
        openNimeshabDialog();
    }
    private void onLocalHourClick(View v) {
        openLocalHourDialog();
    }
    private void onCalcAsrClick(View v) {
        openCalcAsrDialog();
    }
    private void onArzeJografiClick(View v) {
        openArzeJografiDialog();
    }

    /** --٪-- toggleOwghatSection  --٪-- */
    private void toggleOwghatSection() {

        if (!isFragmentAttached()) {
            return;
        }

        // Flip first, then derive visibility and icon from the new value. An expanded section gets
        // one drawable; a collapsed one gets one drawable for LTR and another for RTL. All are
        // tinted with the same theme attribute bindViews uses.
        owghatExpanded = !owghatExpanded;
        llConfigOwghat.setVisibility(owghatExpanded ? View.VISIBLE : View.GONE);

        int iconRes;  /// icon horizental
        if ( owghatExpanded ) {
            iconRes = 2131231138;
        } else if ( !LanguageManager.getInstance(requireContext()).isRtl() ) {
            iconRes = 2131231134;
        }else{
            iconRes = 2131231140;
        }

        btnToggleOwghat.setCustomDrawable(requireContext(), iconRes, 2);
        btnToggleOwghat.setDrawableTintColor(ThemeUtils.getThemeColor(requireContext(), 2130968836));

        // scroll تا پایین
        if (owghatExpanded) {
            // The scroll is posted on the newly shown section with a 200 ms delay, so the layout
            // pass can include that section before fullScroll measures the content. Only this
            // section scrolls on expand.
            llConfigOwghat.postDelayed(this::scrollToBottom, 200);
        }
    }
    /** --٪-- updateOwghatLabel  --٪-- */
    private void updateOwghatLabel() {

        if (!isFragmentAttached()) {
            return;
        }

        // The stored type runs from 1 to 7, and each value picks its own string. Any other value
        // leaves the label text as it was.
        switch (AzanManager.getInstance( requireContext() ).getMohasebeType()) { // 1->7
        case 1:
            tvOwghatType.setText(getString(2131886944));
            break;
        case 2:
            tvOwghatType.setText(getString(2131886945));
            break;
        case 3:
            tvOwghatType.setText(getString(2131886946));
            break;
        case 4:
            tvOwghatType.setText(getString(2131886947));
            break;
        case 5:
            tvOwghatType.setText(getString(2131886948));
            break;
        case 6:
            tvOwghatType.setText(getString(2131886949));
            break;
        case 7:
            tvOwghatType.setText(getString(2131886950));
            break;
        }
    }

    /** --٪-- openOwghatDialog  --٪-- */
    private void openOwghatDialog() {

        if (!isFragmentAttached()) {
            return;
        }

        ArrayList<NDialogSelectOptions.StructureItems> list = new ArrayList<>();
        // The stored type is 1-based and the dialog list is 0-based, hence idx - 1 here and
        // newValue + 1 on selection. The seven items must stay in the same order as the cases in
        // updateOwghatLabel; for example, stored 3 preselects index 2.
        int idx = AzanManager.getInstance(requireContext()).getMohasebeType();

        list.add(new NDialogSelectOptions.StructureItems(getString(2131886944),  null));
        list.add(new NDialogSelectOptions.StructureItems(getString(2131886945),  null));
        list.add(new NDialogSelectOptions.StructureItems(getString(2131886946),  null));
        list.add(new NDialogSelectOptions.StructureItems(getString(2131886947),  null));
        list.add(new NDialogSelectOptions.StructureItems(getString(2131886948),  null));
        list.add(new NDialogSelectOptions.StructureItems(getString(2131886949),  null));
        list.add(new NDialogSelectOptions.StructureItems( getString(2131886950),  null));

        new NDialogSelectOptions (requireActivity())
            .setMessage(getString(2131886943))
            .setItems(list)
            .setSelectedIndex(idx - 1)
            .setTextColor( 2131101008 )
            .setTextSize((int) requireContext().getResources().getDimension(2131166078))
            .setCancelable(false)
            .setDismissOnSelect(true)
            .setOnItemSelectedListener(new NDialogSelectOptions.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int newValue) {
                    // Order matters here: store first, then reschedule so the alarms are computed
                    // with the new method, then redraw the label from the stored value.
                    AzanManager.getInstance( requireContext() ).setMohasebeType(newValue + 1);
                    rescheduleAlarms();
                    updateOwghatLabel();
                }
            })
            .show();
    }


    /** --٪-- نوع نیمه‌شب  --٪-- */
    private void updateNimeshabLabel() {

        if (!isFragmentAttached()) {
            return;
        }
        
        // The stored values are 1 and 2; any other value leaves the label unchanged.
        // openNimeshabDialog below uses the same shift between 1-based storage and 0-based dialog
        // indexes as the calculation type.
        int idx = AzanManager.getInstance(requireContext()).getNimeshabType();
        switch (idx) {                                              // 1, 2
            case 1:
                tvNimeshabType.setText(getString(2131886939));
                break;
            case 2:
                tvNimeshabType.setText(getString(2131886940));
                break;
        }
    }

    /** --٪-- openNimeshabDialog  --٪-- */
    private void openNimeshabDialog() {

        if (!isFragmentAttached()) {
            return;
        }

        ArrayList<NDialogSelectOptions.StructureItems> list = new ArrayList<>();
        int idx = AzanManager.getInstance(requireContext()).getNimeshabType();


        list.add(new NDialogSelectOptions.StructureItems(getString(2131886939), null));
        list.add(new NDialogSelectOptions.StructureItems(getString(2131886940), null));

        new NDialogSelectOptions (requireActivity())
            .setMessage(getString(2131886938))
            .setItems(list)
            .setSelectedIndex(idx - 1)
            .setTextColor( 2131101008 )
            .setTextSize((int) requireContext().getResources().getDimension(2131166078))
            .setCancelable(false)
            .setDismissOnSelect(true)
            .setOnItemSelectedListener(new NDialogSelectOptions.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int newValue) {
                    AzanManager.getInstance( requireContext() ).setNimeshabType(newValue + 1);
                    rescheduleAlarms();
                    updateNimeshabLabel();
                }
            })
            .show();
    }

    /** --٪-- ساعت محلی   --٪-- */
    private void updateLocalHourLabel() {

        if (!isFragmentAttached()) {
            return;
        }

        // The local hour is a double in half-hour steps. Example: -3.5 gives integerPart ceil = -3
        // and decimalPart |-3.5 % 1.0| = 0.5, shown as -3:30. 4.5 shows +4:30, and 0 shows 0:00
        // with no sign. Any non-zero fraction is shown as :30.
        double values = AzanManager.getInstance(requireContext()).getLocalHour();

        // جدا کردن بخش صحیح (به سمت صفر) و اعشاری
        double integerPart = values < 0 ? Math.ceil(values) : Math.floor(values);
        // Math.abs is needed because % keeps the sign of the dividend: -3.5 % 1.0 is -0.5.
        double decimalPart = Math.abs(values % 1.0);

        // تبدیل ساعت
        String hour;
        if (values == 0 ) {
            hour = "0";
        } else if (values > 0) {
            hour = "+" + (int) integerPart;
        } else {
            hour = "-" + (int) Math.abs(integerPart);
        }

        // تبدیل دقیقه
        String minute = decimalPart > 0 ? "30" : "00";

        if (tvOwghatLocalHour != null) {
            tvOwghatLocalHour.setText(hour + ":" + minute);
        }
    }
    
    /** --٪-- openLocalHourDialog   --٪-- */
    private void openLocalHourDialog() {

        if (!isFragmentAttached()) {
            return;
        }

        // Builds 49 choices from +12 down to -12 in 0.5 steps. Each i adds 12 - i and, for i < 24,
        // also 12 - i - 0.5, so the list runs 12.0, 11.5, ..., -11.5, -12.0, with no -12.5.
        ArrayList<NDialogSelectOptions.StructureItems> list = new ArrayList<>();
        double values = AzanManager.getInstance(requireContext()).getLocalHour();
        int activeItem = 0;
        // مقادیر +12 تا -12 با گام 0.5
        int idx = 0;
        ArrayList<Double> allTimezone = new ArrayList<>();
        for (int i = 0; i <= 24; i++) {
            allTimezone.add(12.0 - i);
            if (i < 24) {
                allTimezone.add(12.0 - i - 0.5);
            }
        }
        // تبدیل به لیست با ساعت و دقیقه
        for (int i = 0; i < allTimezone.size(); i++) {
            // Each label comes from the double's string form split on the dot. 11.5 becomes
            // "11.5", then ["11","5"], then +11:30. -0.5 becomes ["-0","5"], then -0:30. 0.0
            // becomes ["0","0"], then 0:00 with no sign, because only values above zero get a
            // plus.
            String hour = "" + allTimezone.get(i);
            String[] tmpList = hour.split("\\.");
            if (allTimezone.get(i) > 0) {
                tmpList[0] = "+" + tmpList[0];
            }
            if ("0".equals(tmpList[1])) {
                tmpList[1] = "00";
            } else {
                tmpList[1] = "30";
            }
            list.add(new NDialogSelectOptions.StructureItems(tmpList[0] + ":" + tmpList[1], null));

            // یافتن index آیتم فعال
            if (values == allTimezone.get(i)) {
                // The stored value is matched by exact double equality. If nothing matches,
                // activeItem stays 0 and the dialog opens on +12:00. idx is incremented on every
                // pass, so it always equals i.
                activeItem = idx;
            }
            idx++;
        }

        new NDialogSelectOptions (requireActivity())
            .setMessage(getString(2131886937))
            .setItems(list)
            .setSelectedIndex(activeItem)
            .setTextColor( 2131101008 )
            .setTextSize((int) requireContext().getResources().getDimension(2131166078))
            .setCancelable(false)
            .setDismissOnSelect(true)
            .setOnItemSelectedListener(new NDialogSelectOptions.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int newValue) {
                // The picked index maps back through allTimezone to the double that is stored. The
                // label is rebuilt here with the same split logic instead of through
                // updateLocalHourLabel; for every value in this list both give the same text, for
                // example -0:30 for -0.5.
                AzanManager.getInstance(requireContext()).setLocalHour( allTimezone.get(newValue) );
                rescheduleAlarms();
                String hour = "" + allTimezone.get(newValue);
                String[] tmpList = hour.split("\\.");
                if (allTimezone.get(newValue) > 0) {
                    tmpList[0] = "+" + tmpList[0];
                }
                if ("0".equals(tmpList[1])) {
                    tmpList[1] = "00";
                } else {
                    tmpList[1] = "30";
                }
                tvOwghatLocalHour.setText( tmpList[0] + ":" + tmpList[1]);
                }
            })
            .show();

    }


    /** --٪-- محاسبه العصر   --٪-- */
    private void updateCalcAsrLabel() {

        if (!isFragmentAttached()) {
            return;
        }

        // Stored 0 selects the first string and any other value selects the second, matching the
        // dialog's two items at indexes 0 and 1.
        int activeItem = AzanManager.getInstance(requireContext()).getCalcuAsr() == 0 ? 2131886934 : 2131886933;
        tvOwghatCalcuAsr.setText(getString(activeItem));
    }

    /** --٪-- openCalcAsrDialog   --٪-- */
    private void openCalcAsrDialog() {

        if (!isFragmentAttached()) {
            return;
        }

        ArrayList<NDialogSelectOptions.StructureItems> list = new ArrayList<>();
        // The stored 0 or 1 is used directly as the dialog index, with no shift, and the pick is
        // stored back the same way.
        int idx = AzanManager.getInstance( requireContext() ).getCalcuAsr();

        list.add(new NDialogSelectOptions.StructureItems(getString(2131886934), null));
        list.add(new NDialogSelectOptions.StructureItems(getString(2131886933) , null));

        new NDialogSelectOptions (requireActivity())

            .setMessage(getString(2131886932))
            .setItems(list)
            .setSelectedIndex(idx)
            .setTextColor( 2131101008 )
            .setTextSize((int) requireContext().getResources().getDimension(2131166078))
            .setCancelable(false)
            .setDismissOnSelect(true)
            .setOnItemSelectedListener(new NDialogSelectOptions.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int newValue) {
                    AzanManager.getInstance(requireContext()).setCalcuAsr(newValue );
                    rescheduleAlarms();
                    tvOwghatCalcuAsr.setText(getString(newValue == 0 ? 2131886934 : 2131886933));
                }
            })
            .show();


    }


    /** --٪-- ارز جغرافیایی   --٪-- */
    private void updateArzeJografiLabel() {

        if (!isFragmentAttached()) {
            return;
        }
        
        // The stored values run from 0 to 3. The default branch shows the same string as 3 for
        // anything else, so an unexpected value still produces a label.
        int idx = AzanManager.getInstance(requireContext()).getArzeJografi();
        switch (idx) {
            case 0:
                tvOwghatArzeJografi.setText(getString(2131886928));
                break;
            case 1:
                tvOwghatArzeJografi.setText(getString(2131886929));
                break;
            case 2:
                tvOwghatArzeJografi.setText(getString(2131886930));
                break;
            case 3:
                tvOwghatArzeJografi.setText(getString(2131886931));
                break;
            default:
                tvOwghatArzeJografi.setText(getString(2131886931));
                break;
        }

    }

    /** --٪-- openArzeJografiDialog   --٪-- */
    private void openArzeJografiDialog() {

        if (!isFragmentAttached()) {
            return;
        }

        ArrayList<NDialogSelectOptions.StructureItems> list = new ArrayList<>();
        // The stored value from 0 to 3 is used directly as the dialog index, and the pick is
        // stored back unchanged.
        int idx = AzanManager.getInstance(requireContext()).getArzeJografi();


        list.add(new NDialogSelectOptions.StructureItems(getString(2131886928), null));
        list.add(new NDialogSelectOptions.StructureItems(getString(2131886929), null));
        list.add(new NDialogSelectOptions.StructureItems(getString(2131886930), null));
        list.add(new NDialogSelectOptions.StructureItems(getString(2131886931), null));

        new NDialogSelectOptions (requireActivity())
            .setMessage(getString(2131886927))
            .setItems(list)
            .setSelectedIndex(idx)
            .setTextColor( 2131101008 )
            .setTextSize((int) requireContext().getResources().getDimension(2131166078))
            .setCancelable(false)
            .setDismissOnSelect(true)
            .setOnItemSelectedListener(new NDialogSelectOptions.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int newValue) {
                    AzanManager.getInstance( requireContext() ).setArzeJografi(newValue);
                    rescheduleAlarms();
                    updateArzeJografiLabel();
                }
            })
            .show();


    }

    /** ------------------------------ Azan ------------------------------ */
    /** --٪-- onAzanSectionClick   --٪-- */
    private void onAzanSectionClick( View v ) {
        toggleAzanSection();
    }

    /** --٪-- onMuezzinPreviewClick   --٪-- */
    private void onMuezzinPreviewClick(View v) {
        // false makes playAzanPreview use the muezzin sound and update btnMuezzinPreview.
        playAzanPreview( false );
    }

    /** --٪-- onAzanListClick   --٪-- */
    private void onAzanListClick( View v) {
        openAzanDialog();
    }

    /** --٪-- onAzanNotifyClick   --٪-- */
    private void onAzanNotifyClick( View v) {
        toggleAzanNotify();
    }

    /** --٪-- onAzanSoundClick   --٪-- */
    private void onAzanSoundClick( View v) {
        toggleAzanSound();
    }

    /** --٪-- onAzanEnabledClick   --٪-- */
    private void onAzanEnabledClick( View v) {
        toggleAzanEnabled();
    }

    /** --٪-- toggleAzanSection    --٪-- */
    private void toggleAzanSection() {

        if (!isFragmentAttached()) {
            return;
        }

        // Uses the same flip-then-derive logic for visibility and drawable as toggleOwghatSection,
        // without the delayed scroll.
        azanExpanded = !azanExpanded;
        llConfigAzan.setVisibility(azanExpanded ? View.VISIBLE : View.GONE);

        int iconRes;
        if (azanExpanded) {
            iconRes = 2131231138;
        } else if( !LanguageManager.getInstance(requireContext()).isRtl() ) {
            iconRes = 2131231134;
        } else {
            iconRes = 2131231140;
        }

        btnToggleAzan.setCustomDrawable( requireContext() , iconRes , 2);
        btnToggleAzan.setDrawableTintColor( ThemeUtils.getThemeColor(requireContext(), 2130968836) );

    }
    /**  --٪-- playAzanPreview  --٪-- */
    private void playAzanPreview( boolean isAlert ) {

        if (!isFragmentAttached()) {
            return;
        }

        // isAlert picks both the sound and the button to update: the alert sound from the alert
        // directory, or the muezzin from the muezzin directory. Each path is the directory
        // followed by the model's file name.
        String path = "";
        View btn;

        if ( isAlert ) {
            AzanAlertModel model = AzanAlertSoundManager.getInstance( requireContext() ).getAlertSound();
            path = new NDirectory().getAlertDirectory( requireContext() ) + model.getFileName();
            btn = btnAlertPreview;
        } else {
            AzanMuezzinModel model = AzanMuezzinManager.getInstance( requireContext() ).getMuezzin();
            path = new NDirectory().getMuezzinDirectory( requireContext() ) + model.getFileName();
            btn = btnMuezzinPreview;
        }

        if ( !path.isEmpty() && btn != null ) {

            // Any running preview is stopped before the click is treated as start or stop, so two
            // previews never overlap through this player.
            if ( previewPlayer != null ) previewPlayer.stop();

            // A click while previewPlaying is true acts as stop for both buttons. Both icons are
            // reset, even if the other button started the playback, and nothing new starts.
            if (previewPlaying) {
                previewPlaying = false;
                btnMuezzinPreview.setImageDrawable(requireContext(), 2131231241);
                btnAlertPreview.setImageDrawable(requireContext(), 2131231241);
            } else {
                // The completion callback is bound to the button that started this preview, so
                // only that icon resets when the sound ends. The flag is set before playing, so
                // the failure branches below have to clear it again.
                previewPlayer = new PlaySoundTest( requireContext() , (player) -> onPreviewCompletion((ThemedAppCompatImageView) btn , player) );
                previewPlaying = true;
                try {
                    // A missing file shows no message: the flag is cleared and the button keeps
                    // the idle drawable.
                    if ( NHelperFile.fileExists(path) ) {
                        previewPlayer.playFile( path );
                        ( (ThemedAppCompatImageView) btn ).setImageDrawable(requireContext(), 2131231239);
                    } else {
                        previewPlaying = false;
                        ( (ThemedAppCompatImageView) btn ).setImageDrawable(requireContext(), 2131231241);
                    }

                } catch (Exception e) {
                    // Playback errors are printed and the UI returns to the idle state, so the
                    // next click makes a fresh attempt.
                    e.printStackTrace();
                    previewPlaying = false;
                    ( (ThemedAppCompatImageView) btn ).setImageDrawable(requireContext(), 2131231241);
                }
            }


        }

    }

    /**
     * PlaySoundTest calls this when the preview ends. Clearing the shared flag lets the next click
     * start playback instead of taking the stop branch.
     */
    private void onPreviewCompletion(ThemedAppCompatImageView btn, MediaPlayer player) {
        previewPlaying = false;
        NLog.print("onCompletion ");
        btn.setImageDrawable(requireContext(), 2131231241);
    }

    /**
     * Posted from toggleOwghatSection; FOCUS_DOWN scrolls to the bottom of the scroll view's
     * content.
     */
    private void scrollToBottom() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    /** --٪-- updateAzanLabel   --٪-- */
    private void updateAzanLabel() {

        if (!isFragmentAttached()) {
            return;
        }

        // The list holds comma-joined prayer keys. saveAzanSelection writes each key with a comma
        // before it, for example ",Fajr,Asr".
        String azans = AzanManager.getInstance( requireContext() ).getAzanList();

        if ( NHelperString.isNullOrEmpty( azans ) ) {
            tvAzans.setText( getString(2131886164) );
            return;
        }

        // Splitting ",Fajr,Asr" gives ["", "Fajr", "Asr"]. Empty pieces are skipped and the rest
        // are joined with ", ", giving two display names. If every piece is empty, the fallback
        // string is shown, as for a null or empty list.
        String[] array = azans.split(",");
        StringBuilder all = new StringBuilder();
        boolean first = true;

        for (String item : array) {
            if (!NHelperString.isNullOrEmpty(item)) {
                if (first) {
                    first = false;
                } else {
                    all.append(", ");
                }
                all.append( getString( prayerNameToResId( item ) ) );
            }
        }

        if (all.length() == 0) {
            tvAzans.setText( getString( 2131886164) );
        } else {
            tvAzans.setText(all.toString());
        }

    }

    /** --٪-- openAzanDialog   --٪-- */
    private void openAzanDialog() {

        if (!isFragmentAttached()) {
            return;
        }

        // Only five azan times are offered. Checkbox index i corresponds to ids[i], which
        // saveAzanSelection relies on when it maps the result back to keys.
        String[] ids = { "Fajr" , "Noon" , "Asr" , "Maghrib" , "Isha" };
        ArrayList<NDialogSelectCheckBox.StructureItems> prayerList = new ArrayList<>( ids.length );

        for ( String id : ids ) {
            prayerList.add( new NDialogSelectCheckBox.StructureItems(getString(prayerNameToResId(id)), null) );
        }

        /// Load selected prayer times from AzanPreferences
        String active = AzanManager.getInstance( requireContext() ).getAzanList();
        int[] allSelected = new int[ ids.length ];
        for (int cnt = 0; cnt < ids.length; cnt++) {
            // Preselection uses substring checks on the stored string, so ",Fajr,Isha" ticks
            // indexes 0 and 4.
            allSelected[cnt] = ( active.contains(ids[cnt]) ) ? (1) : (0);
        }

        // The dialog result goes to saveAzanSelection together with the same ids array, so indexes
        // and keys stay aligned.
        new NDialogSelectCheckBox (requireActivity())
            .setTitle( getString( 2131886252) )
            .setItems( prayerList )
            .setInitialSelected( allSelected )
            .setTextSize(NHelperTextSize.getDimensionOr(requireContext(), 2131166076, 16))
            .setCancelable(false)
            .setOnItemSelectedListener((newValue) -> saveAzanSelection(ids, newValue))
            .show();
    }

    /** --٪-- toggleAzanNotify   --٪-- */
    private void toggleAzanNotify() {

        if (!isFragmentAttached()) {
            return;
        }

        // Reads the flag, stores its negation, then redraws the indicator from the stored value
        // rather than from the local variable.
        boolean current = AzanManager.getInstance(requireContext()).isNotifyOnly();

        AzanManager.getInstance(requireContext()).setNotifyOnly(!current);
        updateAzanNotifyIcon();
    }

    /** --٪-- updateAzanNotifyIcon   --٪-- */
    private void updateAzanNotifyIcon() {

        if (!isFragmentAttached()) {
            return;
        }

        // Each of the five indicators uses the same pair of drawables for on and off.
        boolean isOn = AzanManager.getInstance(requireContext()).isNotifyOnly();
        indicatorAzanNotify.setCustomDrawable(requireContext(), isOn ? 2131231295 : 2131231294, 2);
    }

    /** --٪-- saveAzanSelection   --٪-- */
    private void saveAzanSelection(String[] ids, int[] newValue) {

        // A null result changes nothing. With ids {Fajr,Noon,Asr,Maghrib,Isha} and newValue
        // [1,0,1,0,0], the stored string is ",Fajr,Asr". With no ticks, an empty string is stored,
        // and updateAzanLabel shows its fallback text for it.
        if ( newValue != null ) {
            StringBuilder selected = new StringBuilder();
            for (int i = 0; i < newValue.length; i++) {
                if (newValue[i] == 1) {
                    selected.append(",").append( ids[i] );
                }
            }
            AzanManager.getInstance(requireContext()).setAzanList(selected.toString());
            updateAzanLabel();
            // Everything is cancelled before scheduling again, so deselected prayers lose their
            // entries and kept ones are not scheduled twice. The on/off toggles here only store
            // their flag.
            rescheduleAlarms();
        }
    }

    /** --٪-- toggleAzanSound   --٪-- */
    private void toggleAzanSound() {

        if (!isFragmentAttached()) {
            return;
        }

        boolean current = AzanManager.getInstance(requireContext()).isSoundEnabled();
        AzanManager.getInstance(requireContext()).setSoundEnabled(!current);
        updateAzanSoundIcon();
    }

    /** --٪-- updateAzanSoundIcon   --٪-- */
    private void updateAzanSoundIcon() {

        if (!isFragmentAttached()) {
            return;
        }

        boolean isOn = AzanManager.getInstance(requireContext()).isSoundEnabled();
        indicatorAzanSound.setCustomDrawable(requireContext() , isOn ? 2131231295 : 2131231294 , 2);
    }

    /** --٪-- toggleAzanEnabled   --٪-- */
    private void toggleAzanEnabled() {

        if (!isFragmentAttached()) {
            return;
        }

        boolean current = AzanManager.getInstance(requireContext()).isAzanEnabled();
        AzanManager.getInstance(requireContext()).setAzanEnabled(!current);
        updateAzanEnabledIcon();
    }

    /** --٪-- updateAzanEnabledIcon   --٪-- */
    private void updateAzanEnabledIcon() {

        if (!isFragmentAttached()) {
            return;
        }

        boolean isOn = AzanManager.getInstance(requireContext()).isAzanEnabled();
        indicatorAzanEnabled.setCustomDrawable(requireContext() , isOn ? 2131231295 : 2131231294 , 2);
    }


    /** ------------------------------ Azan Alert ------------------------------ */
    /** --٪-- onAlertAzanSectionClick   --٪-- */
    private void onAlertAzanSectionClick( View v) {
        toggleAlertAzanSection();
    }
    /** --٪-- onAlertAzanClick   --٪-- */
    private void onAlertAzanClick( View v) {
        openAlertAzanDialog();
    }
    /** --٪-- onAlertNotifyClick   --٪-- */
    private void onAlertNotifyClick( View v) {
        toggleAlertNotify();
    }

    /** --٪-- onAlertEnabledClick   --٪-- */
    private void onAlertEnabledClick( View v) {
        toggleAlertEnabled();
    }

    /** --٪-- onAlertPreviewClick   --٪-- */
    private void onAlertPreviewClick(View v) {
        // true makes playAzanPreview use the alert sound and btnAlertPreview. Because the two
        // previews share the flag, a click here while the muezzin plays only stops it.
        playAzanPreview( true );
    }

    /** --٪-- openAlertSoundPicker   --٪-- */
    private void openAlertSoundPicker(View v) {
        // The alert sound is picked in its own activity. The label and the preview button's
        // visibility update through onResume when the user returns.
        NHelperApp.startActivityMaybeFinish( requireActivity() , AzanAlertSoundActivity.class , Boolean.FALSE );
    }

    /** --٪-- onAlertLoudnessUpClick   --٪-- */
    private void onAlertLoudnessUpClick( View v ) {
        adjustAlertLoudness( true );
    }

    /** --٪-- onAlertLoudnessDownClick   --٪-- */
    private void onAlertLoudnessDownClick( View v) {
        adjustAlertLoudness( false );
    }

    /** --٪-- toggleAlertNotify   --٪-- */
    private void toggleAlertNotify() {

        if (!isFragmentAttached()) {
            return;
        }

        // Alert notify and alert enabled use the same read, negate, store and redraw pattern as
        // the azan indicators, but against AzanAlertManager.
        boolean current = AzanAlertManager.getInstance(requireContext()).isNotifyEnabled();
        AzanAlertManager.getInstance(requireContext()).setNotifyEnabled( !current );
        updateAlertNotifyIcon();
    }

    /** --٪-- updateAlertNotifyIcon   --٪-- */
    private void updateAlertNotifyIcon() {

        if (!isFragmentAttached()) {
            return;
        }

        boolean isOn = AzanAlertManager.getInstance(requireContext()).isNotifyEnabled();
        indicatorAlertNotify.setCustomDrawable( requireContext() , isOn ? 2131231295 : 2131231294 , 2 );
    }

    /** --٪-- toggleAlertEnabled   --٪-- */
    private void toggleAlertEnabled() {

        if (!isFragmentAttached()) {
            return;
        }

        boolean current = AzanAlertManager.getInstance(requireContext()).isAlertEnabled();
        AzanAlertManager.getInstance(requireContext()).setAlertEnabled( !current );
        updateAlertEnabledIcon();
    }
    /** --٪-- updateAlertEnabledIcon   --٪-- */
    private void updateAlertEnabledIcon() {

        if (!isFragmentAttached()) {
            return;
        }

        boolean isOn = AzanAlertManager.getInstance(requireContext()).isAlertEnabled();
        indicatorAlertEnabled.setCustomDrawable(requireContext(), isOn ? 2131231295 : 2131231294, 2);
    }
    /** --٪-- adjustAlertLoudness   --٪-- */
    private void adjustAlertLoudness( boolean increase ) {

        if (!isFragmentAttached()) {
            return;
        }

        if ( sbAlertLoudness == null ) return;

        // The bar's current position, not the stored value, is the base for each step. Progress 9
        // with increase gives 10, which is rejected, so nothing is stored and no beep plays.
        int current = sbAlertLoudness.getProgress();
        int newVal = increase ? current + 1 : current - 1;
        // The step buttons move by one within 1..9.
        if (newVal >= 1 && newVal <= 9) {
            AzanAlertManager.getInstance(requireContext()).setLoudness(newVal);
            sbAlertLoudness.setProgress(newVal);
            playBeep("beep.mp3" , true );
        }
    }

    /**
     * --٪-- toggleAlertAzanSection   --٪--
     * باز و بسته کردن کانتنت
     */
    private void toggleAlertAzanSection() {

        if (!isFragmentAttached()) {
            return;
        }

        // Uses the same flip-then-derive logic for visibility and drawable as the other two
        // sections.
        alertAzanExpanded = !alertAzanExpanded;
        llConfigAzanAlert.setVisibility(alertAzanExpanded ? View.VISIBLE : View.GONE);
        int iconRes;
        if ( alertAzanExpanded ) {
            iconRes = 2131231138;
        } else if( !LanguageManager.getInstance(requireContext()).isRtl() ) {
            iconRes = 2131231134;
        }else{
            iconRes = 2131231140;
        }

        btnToggleAlertAzan.setCustomDrawable(requireContext() , iconRes , 2);
        btnToggleAlertAzan.setDrawableTintColor( ThemeUtils.getThemeColor( requireContext() , 2130968836) );
    }

    /** --٪-- openAlertAzanDialog   --٪--
     *  انتخاب اذان‌ها برای هشدار
     * */
    private void openAlertAzanDialog() {

        if (!isFragmentAttached()) {
            return;
        }

        // The alert list offers eight times, including Sunrise, Sunset and Midnight, which the
        // azan list lacks. Indexes line up with the checkbox items for saveAlertAzanSelection.
        String[] ids = { "Fajr", "Sunrise", "Noon", "Asr", "Sunset", "Maghrib", "Isha", "Midnight" };
        ArrayList<NDialogSelectCheckBox.StructureItems> prayerList = new ArrayList<>(ids.length);

        for (String id : ids) {
            prayerList.add(new NDialogSelectCheckBox.StructureItems(getString(prayerNameToResId(id)) , null) );
        }

        String active = AzanAlertManager.getInstance(requireContext()).getAlertList();
        int[] allSelected = new int[ids.length];
        for (int cnt = 0; cnt < ids.length; cnt++) {
            // Preselection uses the same substring check as the azan dialog, against the alert
            // list.
            allSelected[cnt] = (active.contains(ids[cnt])) ? (1) : (0);
        }

        new NDialogSelectCheckBox (requireActivity()).setTitle(getString(2131886252))
            .setItems(prayerList)
            .setInitialSelected(allSelected)
            .setTextSize(NHelperTextSize.getDimensionOr(requireContext() , 2131166076, 16))
            .setCancelable(false)
            .setOnItemSelectedListener((int[] newValue) -> saveAlertAzanSelection(ids, newValue))
            .show();

    }

    /**
     * --٪-- updateAlertAzanLabel   --٪--
     * نمایش لیبل وقت های اذان برای هشدار
     * */
    private void updateAlertAzanLabel() {

        if (!isFragmentAttached()) {
            return;
        }

        // Parses the alert list the same way as updateAzanLabel, with its own fallback string.
        String azans = AzanAlertManager.getInstance( requireContext() ).getAlertList();

        if (NHelperString.isNullOrEmpty(azans)) {
            tvAzansAlert.setText(getString(2131886153));
            return;
        }

        String[] array = azans.split(",");
        StringBuilder all = new StringBuilder();
        boolean first = true;

        for (String item : array) {
            if (!NHelperString.isNullOrEmpty(item)) {
                if (first) {
                    first = false;
                } else {
                    all.append(", ");
                }
                all.append( getString( prayerNameToResId( item ) ) );
            }
        }

        if (all.length() == 0) {
            tvAzansAlert.setText( getString( 2131886153 ) );
        } else {
            tvAzansAlert.setText(all.toString());
        }

    }

    /**
     * The alarm times follow every calculation setting, the alert offset and both prayer lists,
     * so all azans and alerts are cancelled and set again from the stored values.
     */
    private void rescheduleAlarms() {
        // A new scheduler instance is built on each call from requireContext, so callers must be
        // attached when they reach this method.
        AzanScheduler azanScheduler = new AzanScheduler( requireContext() );
        azanScheduler.cancelAllAzan();
        azanScheduler.scheduleAllAzan();
        AzanAlertScheduler alertScheduler = new AzanAlertScheduler( requireContext() );
        alertScheduler.cancelAllAlerts();
        alertScheduler.scheduleAllAlerts();
    }

    /** --٪-- saveAlertAzanSelection   --٪-- */
    private void saveAlertAzanSelection(String[] ids, int[] newValue ) {
        // Uses the same encoding as saveAzanSelection: each ticked index appends "," and its key.
        // [0,1,0,0,0,0,0,1] stores ",Sunrise,Midnight".
        if (newValue != null) {
            StringBuilder selected = new StringBuilder();
            for (int i = 0; i < newValue.length; i++) {
                if (newValue[i] == 1) {
                    selected.append(",").append(ids[i]);
                }
            }
            AzanAlertManager.getInstance(requireContext()).setAlertList(selected.toString());
            updateAlertAzanLabel();
            rescheduleAlarms();
        }
    }

    /** --٪-- updateAlertSoundLabel   --٪--
     * نمایش نام صدای هشدار
     * */
    private void updateAlertSoundLabel() {

        if (!isFragmentAttached()) {
            return;
        }

        // The label is the model name, followed by " - " and the duration when the duration is not
        // empty. btnAlertPreview is hidden for id 0.
        AzanAlertModel model = AzanAlertSoundManager.getInstance( requireContext() ).getAlertSound();
        String label = model.getName();
        if (!model.getDuration().isEmpty()) {
            label += " - " + model.getDuration();
        }
        tvAlertSound.setText(label);
        // اگر rawid برابر 0 بود، دکمه پخش را مخفی کن
        btnAlertPreview.setVisibility(model.getId() == 0 ? View.GONE : View.VISIBLE);
    }

    /** --٪-- updateAlertTime   --٪--  */
    private void updateAlertTime() {

        if (!isFragmentAttached()) {
            return;
        }

        // The value is in minutes relative to the azan. setProgress moves the thumb and, through
        // onProgressChanged, the label; the direct call below writes the label as well.
        int minutes = AzanAlertManager.getInstance(requireContext()).getAlertTime();
        sbAlertTime.setProgress( minutes );
        updateAlertTimeText(minutes);
    }

    /** --٪-- adjustAlertTime   --٪--  */
    private void adjustAlertTime(boolean increase) {

        if (!isFragmentAttached()) {
            return;
        }

        if ( sbAlertTime == null ) return;

        // Progress 10 with an up click gives 11, which is stored and rescheduled. At 120 an up
        // click gives 121, which is ignored.
        int current = sbAlertTime.getProgress();
        int newVal = increase ? current + 1 : current - 1;
        // One minute per click within -120..120. It is stored and the alerts set again here, as the
        // release handler does, because setProgress does not reach that handler.
        if (newVal >= -120 && newVal <= 120) {
            AzanAlertManager.getInstance(requireContext()).setAlertTime(newVal);
            rescheduleAlarms();
            sbAlertTime.setProgress(newVal);
            updateAlertTimeText(newVal);
        }
    }

    /** --٪-- onAlertTimeUpClick   --٪-- */
    private void onAlertTimeUpClick( View v ) {
        adjustAlertTime(true);
    }

    /** --٪-- onAlertTimeDownClick   --٪-- */
    private void onAlertTimeDownClick( View v ){
        adjustAlertTime(false);
    }

    /** --٪-- updateAlertTimeText   --٪--
     * نمایش زمان هشدار نسبت به وقت اذان
     * */
    private void updateAlertTimeText( int minutes ) {
        // The wording depends on the sign: zero, positive and negative each get their own string,
        // and the count is then shown without a sign. -15 picks the negative string and shows 15.
        String type = minutes == 0
                    ? getString(2131886373)
                    : (minutes > 0)
                    ? getString(2131886122) : getString(2131886169);
        if (minutes < 0) minutes *= -1;
        // The format string takes two arguments: the minute count as text and the chosen wording.
        tvAlertTime.setText( getString(2131886154, String.valueOf(minutes) , type ) );
    }

    /** ------------------------------ Loudness ------------------------------ */
    /** --٪-- updateAzanLoudness   --٪-- */
    private void updateAzanLoudness() {

        if (!isFragmentAttached()) {
            return;
        }

        // Stored values outside 1..9 are clamped before they move the bar, so 0 shows as 1 and 12
        // as 9. The stored value itself is not changed here.
        int loudness = AzanManager.getInstance( requireContext() ).getLoudness();

        if ( loudness > 9 ) {
            loudness = 9;
        } else if ( loudness < 1 ) {
            loudness = 1;
        }

        sbLoudness.setProgress( loudness );
    }

    /** --٪-- updateAlertLoudness   --٪-- */
    private void updateAlertLoudness() {

        if (!isFragmentAttached()) {
            return;
        }

        int loudness = AzanAlertManager.getInstance( requireContext() ).getLoudness();
        sbAlertLoudness.setProgress( loudness );
    }
    
    /** --٪-- adjustAzanLoudness   --٪-- */
    private void adjustAzanLoudness( boolean increase ) {

        if (!isFragmentAttached()) {
            return;
        }

        if (sbLoudness == null) return;

        // Uses the same step logic as adjustAlertLoudness, but over the azan bar and AzanManager.
        // At progress 1, a down click gives 0 and nothing happens.
        int current = sbLoudness.getProgress();
        int newVal = increase ? current + 1 : current - 1;
        // Same order as the alert loudness steps: store, move the thumb, then beep at the stored
        // level, within 1..9.
        if (newVal >= 1 && newVal <= 9) {
            AzanManager.getInstance( requireContext() ).setLoudness(newVal);
            sbLoudness.setProgress(newVal);
            playBeep("beep.mp3" , false );
        }
    }

    /** --٪-- onLoudnessUpClick   --٪-- */
    private void onLoudnessUpClick(View v) {
        adjustAzanLoudness( true );
    }

    /** --٪-- onLoudnessDownClick   --٪-- */
    private void onLoudnessDownClick( View v) {
        adjustAzanLoudness( false );
    }

    /** ------------------------------ مؤذن ------------------------------ */
    /** --٪-- openMuezzinPicker   --٪-- */
    private void openMuezzinPicker(View v) {
        // The muezzin is picked in its own activity. updateMuezzinLabel runs through onResume when
        // the user returns.
        NHelperApp.startActivityMaybeFinish( requireActivity() , AzanMuezzinActivity.class , Boolean.FALSE );
    }

    /** --٪-- updateMuezzinLabel   --٪-- */
    private void updateMuezzinLabel() {

        if (!isFragmentAttached()) {
            return;
        }

        AzanMuezzinModel model = AzanMuezzinManager.getInstance( requireContext() ).getMuezzin();
        String label = model.getName();
        if (!model.getDuration().isEmpty()) {
            label += " - " + model.getDuration();
        }
        tvMuezzin.setText(label);
        // Id 0 hides the muezzin preview button, as updateAlertSoundLabel does for the alert
        // sound.
        btnMuezzinPreview.setVisibility(model.getId() == 0 ? View.GONE : View.VISIBLE);
    }

    /** ------------------------------ Sound ------------------------------ */
    /**
     * --٪-- playBeep   --٪--
     * @param fileName asset file name, e.g. beep.mp3
     * @param isAlert use the alert loudness instead of the azan loudness
     */
    public void playBeep( String fileName , boolean isAlert ) {

        if (!isFragmentAttached()) {
            return;
        }

        // A null or empty name shows a short toast and plays nothing.
        if ( NHelperString.isNullOrEmpty(fileName) ) {
            NToster.showShortToast( requireContext() , 2131886908);
            return;
        }

        // The level is read back from storage, so callers must store the new loudness first. The
        // two seek-bar release handlers and the two step methods all do this.
        int level;
        if (isAlert) {
            /// Load alert loudness value
            level = AzanAlertManager.getInstance(requireContext()).getLoudness();
        } else {
            /// Load azan loudness value
            level = AzanManager.getInstance(requireContext()).getLoudness();
        }
        PlaySoundUtils.setVolume(requireContext(), level);
        try {
            // A new MediaPlayer on the music stream is created for each beep. It is prepared
            // synchronously from the asset, so the call blocks until the data is ready. Errors
            // anywhere in this block are only printed.
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType( AudioManager.STREAM_MUSIC );
            AssetFileDescriptor afd = requireContext().getAssets().openFd( fileName  );
            try {
                beepPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // MediaPlayer lets the caller close the descriptor once setDataSource returns. The
                // finally closes it even when setDataSource throws.
                afd.close();
            }
            beepPlayer.setVolume(100, 100);
            beepPlayer.prepare();
            beepPlayer.start();
            // Each beep player releases itself through releasePlayer once it finishes playing.
            beepPlayer.setOnCompletionListener( (player) -> releasePlayer(player) );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops the given player if it is still playing, then releases it. Errors from a player in a
     * bad state are only logged.
     */
    private void releasePlayer( MediaPlayer player ) {
        if ( player != null ) {
            try {
                if ( player.isPlaying() ) {
                    player.stop();
                }
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
