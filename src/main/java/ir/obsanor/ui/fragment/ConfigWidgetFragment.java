/*
 * Settings screen for two features whose values live in preference singletons: the daily calendar
 * notification in NotifyManager (on/off, background and text colors, text size, font) and the
 * home-screen widgets in WidgetManager (background color and transparency, text and active text
 * colors, Persian numbers). onCreateView binds the views and wires the click and seek-bar
 * listeners. onResume calls refreshUi, which copies the stored values into the views and only then
 * reveals the hidden scroll view. Each edit is saved to its manager first and then pushed out:
 * notification edits reissue the notification, and widget edits call sendWidgetUpdateBroadcasts so
 * the widget providers redraw.
 */
package ir.obsanor.ui.fragment;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.helper.NUtilities;
import info.bramevik.framework.view.NColorPickerDialog;

import ir.obsanor.R;
import ir.obsanor.data.api.preferences.LanguageManager;
import ir.obsanor.data.api.preferences.NotifyManager;
import ir.obsanor.data.api.preferences.WidgetManager;
import ir.obsanor.notify.NotificationCalendar;
import ir.obsanor.notify.NotifyUtil;
import ir.obsanor.theme.ui.customView.ThemedAppCompatTextView;
import ir.obsanor.theme.ui.customView.ThemedScrollView;
import ir.obsanor.ui.customview.CircleView;
import ir.obsanor.ui.customview.NDialogSelectOptions;
import ir.obsanor.utils.FragmentUtils;
import ir.obsanor.widget.WidgetApp;
import ir.obsanor.widget.WidgetOwghat;

import java.util.ArrayList;
import java.util.List;

/**
 * Views are looked up once per created view and kept in fields. The handlers below rely on
 * bindViews having filled those fields, so they only work while the view exists.
 */
public class ConfigWidgetFragment extends Fragment {

    private ThemedScrollView scrollView;
    private LinearLayout llConfigAppCalendarNotify;
    private TextView txtConfigAppCalendarNotify;
    private LinearLayout llConfigAppCalendarNotifyValue;
    private LinearLayout llConfigAppCalendarNotifyBgColor;
    CircleView notifyBgColorCircle;
    private LinearLayout llConfigAppCalendarNotifyTextSize;
    private LinearLayout llConfigAppCalendarNotifyFontType;
    private SeekBar sbConfigWidgetBgTransparency;
    private TextView tvConfigWidgetBgTransparency;
    private LinearLayout llConfigAppCalendarNotifyTextColor;
    CircleView notifyTextColorCircle;
    private LinearLayout llConfigWidgetBgColor;
    CircleView widgetBgColorCircle;
    private LinearLayout llConfigWidgetTextColor;
    CircleView widgetTextColorCircle;
    private LinearLayout llConfigWidgetActiveTextColor;
    CircleView widgetActiveTextColorCircle;
    private ThemedAppCompatTextView widgetToggleButton;

    /**
     * Guard used before work that needs a context. When FragmentUtils reports the fragment not
     * ready, it logs and returns false, so callers return without touching views or managers.
     */
    private boolean isAttached() {
        if (!FragmentUtils.isFragmentReady(this, getContext())) {
            NLog.logError("ConfigLocationFragment Fragment not attached to context");
            return false;
        }
        return true;
    }

    // ========== Callback Handlers ==========

    private void onNotifyToggleClick(View v) {
        // Flips the stored flag, then reads it back so the branch follows what the manager now
        // holds. Turning off removes the current notification and cancels the daily alarm; turning
        // on only schedules the daily notification. The icon and the visibility of the sub-options
        // are refreshed last.
        NotifyManager nm = NotifyManager.getInstance(requireContext());
        boolean toggled = !nm.isShowNotification();
        nm.setShowNotification(toggled);

        if (!nm.isShowNotification()) {
            NotificationCalendar.hideNotification(requireContext());
            NotifyUtil.cancelDailyAlarm(requireContext());
        } else {
            NotifyUtil.scheduleDailyNotification(requireContext());
        }

        updateNotifyIcon();
    }

    private void onNotifyBgColorClick(View v) {

        // Every color picker here follows the same pattern: it opens with the stored color, and
        // when a color is picked it updates the preview circle, saves the color, then reissues the
        // notification so it shows the new background.
        int initialColor = NotifyManager.getInstance(requireContext()).getBgColor();
        NColorPickerDialog cp = new NColorPickerDialog(requireContext(), initialColor, pickedColor -> {
            notifyBgColorCircle.setBackgroundColor(pickedColor);
            NotifyManager.getInstance(requireContext()).setBgColor(pickedColor);
            NotificationCalendar.issueNotification(requireContext());
        });
        cp.show();
    }

    private void onNotifyTextColorClick(View v) {
        // Text-color counterpart of the background picker; the notification is reissued after
        // saving so that it uses the new text color.
        int initialColor = NotifyManager.getInstance(requireContext()).getTextColor();
        NColorPickerDialog cp = new NColorPickerDialog(requireContext(), initialColor, pickedColor -> {
            notifyTextColorCircle.setBackgroundColor(pickedColor);
            NotifyManager.getInstance(requireContext()).setTextColor(pickedColor);
            NotificationCalendar.issueNotification(requireContext());
        });
        cp.show();
    }

    private void onNotifyTextSizeClick(View v) {
        showNotifyIntervalDialog();
    }

    private void onNotifyFontTypeClick(View v) {
        showFontTypeDialog();
    }

    private void onWidgetBgColorClick(View v) {
        // Widget pickers save to WidgetManager and then broadcast an update to both widget
        // providers, so placed widgets redraw with the new color rather than keeping the old one.
        int initialColor = WidgetManager.getInstance(requireContext()).getBgColor();
        NColorPickerDialog cp = new NColorPickerDialog(requireContext(), initialColor, pickedColor -> {
            widgetBgColorCircle.setBackgroundColor(pickedColor);
            WidgetManager.getInstance(requireContext()).setBgColor(pickedColor);
            sendWidgetUpdateBroadcasts();
        });
        cp.show();
    }

    private void onWidgetTextColorClick(View v) {
        int initialColor = WidgetManager.getInstance(requireContext()).getTextColor();
        NColorPickerDialog cp = new NColorPickerDialog(requireContext(), initialColor, pickedColor -> {
            widgetTextColorCircle.setBackgroundColor(pickedColor);
            WidgetManager.getInstance(requireContext()).setTextColor(pickedColor);
            sendWidgetUpdateBroadcasts();
        });
        cp.show();
    }

    private void onWidgetActiveTextColorClick(View v) {
        int initialColor = WidgetManager.getInstance(requireContext()).getActiveTextColor();
        NColorPickerDialog cp = new NColorPickerDialog(requireContext(), initialColor, pickedColor -> {
            widgetActiveTextColorCircle.setBackgroundColor(pickedColor);
            WidgetManager.getInstance(requireContext()).setActiveTextColor(pickedColor);
            sendWidgetUpdateBroadcasts();
        });
        cp.show();
    }

    private void onWidgetToggleClick(View v) {
        toggleWidgetOption();
    }

    private void showNotifyIntervalDialog() {
        // Builds twelve entries, 14 and then 16 to 36 in steps of 2, each label passed through
        // NUtilities.toPersianNumber.
        if (!isAttached()) return;
        ArrayList<NDialogSelectOptions.StructureItems> items = new ArrayList<>();

        items.add(new NDialogSelectOptions.StructureItems(NUtilities.toPersianNumber(14), null));

        for (int i = 16; i <= 36; i += 2) {
            items.add(new NDialogSelectOptions.StructureItems(NUtilities.toPersianNumber(i), null));
        }

        // Integer division also covers odd sizes: a saved 17 gives (17 - 14) / 2 = 1, which
        // preselects the 16 entry.
        int savedTextSize = NotifyManager.getInstance(requireContext()).getTextSize();
        // Entry i shows 14 + 2i, so a saved size comes back to the entry that shows it. For
        // example, 18 is index 2.
        int selected = (savedTextSize - 14) / 2;

        // The dialog closes on selection, and the listener saves the new size and reissues the
        // notification straight away.
        new NDialogSelectOptions(requireActivity())
                .setMessage(getString(R.string.initial_config_0_3_msg))
                .setItems(items)
                .setSelectedIndex(selected)
                .setTextColor(R.color.holoBluelight)
                .setTextSize((int) requireContext().getResources().getDimension(R.dimen.holo_default_size))
                .setBottomSheet(true)
                .setShowRadio(true)
                .setDismissOnSelect(true)
                .setOnItemSelectedListener(new NDialogSelectOptions.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        // The size the chosen entry shows; the inverse of the index computed for
                        // setSelectedIndex above. Both must change together.
                        NotifyManager.getInstance(requireContext()).setTextSize(14 + 2 * index);
                        NotificationCalendar.issueNotification(requireContext());
                    }
                })
                .show();
    }

    private void showFontTypeDialog() {
        if (!isAttached()) return;

        // Font options list
        ArrayList<NDialogSelectOptions.StructureItems> fontsList = new ArrayList<>();
        fontsList.add(new NDialogSelectOptions.StructureItems(getString(R.string.initial_config_0_4_item_1), null));
        fontsList.add(new NDialogSelectOptions.StructureItems(getString(R.string.initial_config_0_4_item_2), null));
        fontsList.add(new NDialogSelectOptions.StructureItems(getString(R.string.initial_config_0_4_item_3), null));

        // Maps the stored font file name back to a list index by a case-insensitive substring
        // test: containing "shabnam" gives 0, otherwise containing "zar" gives 2, and anything
        // else gives 1. For example "BZar.ttf" lowercases to "bzar.ttf" and selects 2.
        int savedFontType;
        if(NotifyManager.getInstance(requireContext()).getFontType().toLowerCase().contains("shabnam")){
            savedFontType = 0;
        } else {
            if(NotifyManager.getInstance(requireContext()).getFontType().toLowerCase().contains("zar")){
                savedFontType = 2;
            } else {
                savedFontType = 1;
            }
        }
        new NDialogSelectOptions(requireActivity())
                .setMessage(getString(R.string.initial_config_0_4_msg))
                .setItems(fontsList)
                .setSelectedIndex(savedFontType)
                .setTextColor(R.color.holoBluelight)
                .setTextSize((int) requireContext().getResources().getDimension(R.dimen.holo_default_size))
                .setBottomSheet(true)
                .setShowRadio(true)
                .setDismissOnSelect(true)
                .setOnItemSelectedListener(new NDialogSelectOptions.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        // Inverse of the lookup above. Indexes 0 and 2 store their named files,
                        // and every other index, in practice 1, stores iransans_fa.ttf, which the
                        // lookup maps back to 1 because it contains neither substring.
                        switch (index){
                            case 0:
                                NotifyManager.getInstance(requireContext()).setFontType("BShabnam.ttf");
                                break;
                            case 2:
                                NotifyManager.getInstance(requireContext()).setFontType("BZar.ttf");
                                break;
                            default:
                                NotifyManager.getInstance(requireContext()).setFontType("iransans_fa.ttf");
                        }
                        NotificationCalendar.issueNotification(requireContext());
                    }
                })
                .show();
    }


    /**
     * Toggle the widget's Persian number setting
     */
    private void toggleWidgetOption() {
        if (!isAttached()) return;

        WidgetManager widgetManager = WidgetManager.getInstance(requireContext());

        // The inverted flag is saved before broadcasting, so the providers read the new value when
        // they redraw. The icon is then updated from the stored value.
        boolean lastPersianNumber = widgetManager.isShowPersianNumber();
        widgetManager.setShowPersianNumber(!lastPersianNumber);

        sendWidgetUpdateBroadcasts();

        // Update UI
        updateWidgetToggleIcon();
    }

    /**
     * The toggle drawable goes at the end of the text: the right side for left-to-right languages
     * and the left side for right-to-left ones. Each call passes all four slots, so the slots
     * given as 0 are cleared.
     */
    private void updateNotifyIcon() {
        /* Update toggle button icon */
        int iconRes = NotifyManager.getInstance(requireContext()).isShowNotification()
                ? R.drawable.toggle_on
                : R.drawable.toggle_off;

        if(!LanguageManager.getInstance(requireContext()).isRtl()){
            txtConfigAppCalendarNotify.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0);
        } else {
            txtConfigAppCalendarNotify.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        }

        /* Update the layout with Visibility */
        int visibility = NotifyManager.getInstance(requireContext()).isShowNotification()
                ? View.VISIBLE : View.GONE;
        // While the notification is off, the color, size and font options are set to GONE, so they
        // take no space in the layout.
        llConfigAppCalendarNotifyValue.setVisibility(visibility);
    }

    /**
     * Runs from onResume, so values changed elsewhere are shown each time the screen comes back.
     */
    private void refreshUi() {
        NLog.print("ConfigWidgetFragment initial");
        if (!isAttached()) return;

        updateNotifyIcon();

        notifyBgColorCircle.setBackgroundColor(NotifyManager.getInstance(requireContext()).getBgColor());
        notifyTextColorCircle.setBackgroundColor(NotifyManager.getInstance(requireContext()).getTextColor());
        widgetBgColorCircle.setBackgroundColor(WidgetManager.getInstance(requireContext()).getBgColor());
        // The seek-bar listener is already set at this point, so a change of progress here can
        // fire onProgressChanged. That writes the same stored value back and sets the label, but
        // sends no broadcast, because broadcasting happens only in onStopTrackingTouch.
        sbConfigWidgetBgTransparency.setProgress(WidgetManager.getInstance(requireContext()).getBgTransparency());
        tvConfigWidgetBgTransparency.setText(WidgetManager.getInstance(requireContext()).getBgTransparency() + " %");
        widgetTextColorCircle.setBackgroundColor(WidgetManager.getInstance(requireContext()).getTextColor());
        widgetActiveTextColorCircle.setBackgroundColor(WidgetManager.getInstance(requireContext()).getActiveTextColor());

        // Show views
        scrollView.setVisibility(View.VISIBLE);

        // Update widget toggle icon
        updateWidgetToggleIcon();
    }

    /**
     * Must run before setListeners and refreshUi, which use these fields without null checks.
     */
    private void bindViews(View v) {
        if (!isAttached()) return;

        scrollView = v.findViewById(R.id.scrollView2);
        llConfigAppCalendarNotify = v.findViewById(R.id.ll_config_app_calendarNotify);
        txtConfigAppCalendarNotify = v.findViewById(R.id.txt_config_app_calendarNotify);
        llConfigAppCalendarNotifyValue = v.findViewById(R.id.ll_config_app_calendarNotify_value);
        llConfigAppCalendarNotifyBgColor = v.findViewById(R.id.ll_config_app_calendarNotify_bg_color);
        notifyBgColorCircle = v.findViewById(R.id.notify_color_circle);
        sbConfigWidgetBgTransparency = v.findViewById(R.id.sb_config_widget_bg_transparency);
        tvConfigWidgetBgTransparency = v.findViewById(R.id.tv_config_widget_bg_transparency);
        llConfigAppCalendarNotifyTextColor = v.findViewById(R.id.ll_config_app_calendarNotify_test_color);
        notifyTextColorCircle = v.findViewById(R.id.notifyText_color_circle);
        llConfigAppCalendarNotifyTextSize = v.findViewById(R.id.ll_config_app_calendarNotify_text_size);
        llConfigAppCalendarNotifyFontType = v.findViewById(R.id.ll_config_app_calendarNotify_font_type);
        llConfigWidgetBgColor = v.findViewById(R.id.ll_config_widget_bg_color);
        widgetBgColorCircle = v.findViewById(R.id.widgetBg_color_circle);
        llConfigWidgetTextColor = v.findViewById(R.id.ll_config_widget_text_color);
        widgetTextColorCircle = v.findViewById(R.id.widgetText_color_circle);
        llConfigWidgetActiveTextColor = v.findViewById(R.id.ll_config_widget_active_text_color);
        widgetActiveTextColorCircle = v.findViewById(R.id.widGetActiveText_color_circle);
        widgetToggleButton = v.findViewById(R.id.tv_widget_toggle_icon);

        // Kept hidden until refreshUi has filled in the stored values, so the layout defaults are
        // never shown first. INVISIBLE keeps the view's space in the layout.
        scrollView.setVisibility(View.INVISIBLE);
    }

    public static ConfigWidgetFragment newInstance() {
        return new ConfigWidgetFragment();
    }

    private void setListeners() {
        if (!isAttached()) return;

        llConfigAppCalendarNotify.setOnClickListener(this::onNotifyToggleClick);
        llConfigAppCalendarNotifyBgColor.setOnClickListener(this::onNotifyBgColorClick);
        llConfigAppCalendarNotifyTextColor.setOnClickListener(this::onNotifyTextColorClick);
        llConfigAppCalendarNotifyTextSize.setOnClickListener(this::onNotifyTextSizeClick);
        llConfigAppCalendarNotifyFontType.setOnClickListener(this::onNotifyFontTypeClick);
        llConfigWidgetBgColor.setOnClickListener(this::onWidgetBgColorClick);
        // Each step of a drag saves the progress and updates the label, but the widgets are told
        // to update only once, when the drag ends.
        sbConfigWidgetBgTransparency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                WidgetManager.getInstance(requireContext()).setBgTransparency(progress);
                tvConfigWidgetBgTransparency.setText(progress + " %");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Called when the user starts dragging the SeekBar
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                sendWidgetUpdateBroadcasts();
            }
        });
        llConfigWidgetTextColor.setOnClickListener(this::onWidgetTextColorClick);
        llConfigWidgetActiveTextColor.setOnClickListener(this::onWidgetActiveTextColorClick);
        widgetToggleButton.setOnClickListener(this::onWidgetToggleClick);
    }

    /**
     * Update widget toggle button icon
     */
    private void updateWidgetToggleIcon() {

        if (!isAttached()) return;

        WidgetManager widgetManager = WidgetManager.getInstance(requireContext());

        // The icon follows the stored flag, so after toggleWidgetOption saves it, the icon matches
        // what the widgets will show.
        boolean showPersian = widgetManager.isShowPersianNumber();


        int iconRes = R.drawable.toggle_off;
        if (showPersian) {
            iconRes = R.drawable.toggle_on;
        }

        widgetToggleButton.setCustomDrawable(requireContext(), iconRes, 2);
    }

    /**
     * Register a back callback that finishes the activity.
     */
    private void registerBackCallback() {
        // Registered with the view lifecycle owner, so the callback is removed when this view is
        // destroyed and added again with the next view. While it is active, back finishes the
        // whole activity instead of popping fragments.
        requireActivity().getOnBackPressedDispatcher()
                .addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        requireActivity().finish();
                    }
                });
    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE as an explicit intent to each of the two widget providers,
     * carrying the ids of all their placed instances; if none are placed, the id array is empty.
     * Both are sent whichever setting changed. It needs an attached context, since requireContext
     * throws otherwise.
     */
    final void sendWidgetUpdateBroadcasts() {
        // Broadcast to WidgetOwghat
        Intent intent2x2 = new Intent(requireContext(), WidgetOwghat.class);
        intent2x2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids2x2 = AppWidgetManager.getInstance(requireContext()).getAppWidgetIds(new ComponentName(requireContext(), WidgetOwghat.class));
        intent2x2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids2x2);
        requireContext().sendBroadcast(intent2x2);

        // Broadcast to WidgetApp
        Intent intent4x2 = new Intent(requireContext(), WidgetApp.class);
        intent4x2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        int[] ids4x2 = AppWidgetManager.getInstance(requireContext()).getAppWidgetIds(new ComponentName(requireContext(), WidgetApp.class));
        intent4x2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids4x2);
        requireContext().sendBroadcast(intent4x2);


    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUi();
    }

    public ConfigWidgetFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NLog.print("ConfigWidgetFragment onCreate");
    }


    /**
     * Inflate the fragment layout and initialize views and listeners.
     * Return the root view for attaching to the activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it, because the container adds it. bindViews must
        // come before setListeners, since it fills the fields the listeners use. Stored values are
        // loaded later, in onResume.
        View view = inflater.inflate(R.layout.fragment_config_widget, container, false);
        NLog.print("ConfigWidgetFragment onCreateView");
        // Bind views
        bindViews(view);
        registerBackCallback();

        // Set listeners
        setListeners();

        return view;
    }
}
