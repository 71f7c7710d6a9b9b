/*
 * Lets the user pick a reminder repeat rule in a dialog or bottom sheet and returns it as
 * semicolon-separated text such as FREQ=WEEKLY;DAYS=SAT,MON,;COUNT=5. The caller configures it
 * through chained setters and then calls showDialog. showDialog builds the window, binds views,
 * parses the current rule into highlighted views plus repeatType, repeatCount and repeatUntil,
 * then wires the spinner and click handlers. Those handlers edit these shared fields while the
 * dialog is open, and the save button rebuilds the rule text from them for the listener. A dismiss
 * listener resets rule to the last saved text, so unsaved edits do not carry into the next
 * showing.
 */
package ir.obsanor.reminder.ui.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import info.bramevik.framework.helper.NHelperTypeface;
import info.bramevik.framework.helper.NHelperView;
import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.helper.NToster;

import ir.obsanor.reminder.R;
import ir.obsanor.theme.ui.customView.ThemedAppCompatTextView;
import ir.obsanor.theme.utils.ThemeUtils;
import ir.obsanor.widget.persiandatepicker.PersianDatePickerDialog;
import ir.obsanor.widget.persiandatepicker.PersianPickerListener;
import ir.obsanor.widget.persiandatepicker.util.PersianCalendar;

/**
 * Create one with an Activity, optionally call setRule, setResultListener and setUseBottomSheet,
 * then showDialog. Every view field stays null until showDialog has run bindViews, so the public
 * setup methods other than the setters need showDialog to have created the dialog first.
 */
public class NDialogReminderRepeat {
    /**
     * Working rule text. Frequency clicks overwrite it with a bare FREQ value while the dialog is
     * open, and save reads its FREQ part to choose the output format.
     */
    private String rule = "";
    /**
     * Last confirmed rule. It is copied from rule when the dialog opens, replaced by the built
     * rule on save, and written back into rule by the dismiss listener.
     */
    private String shownRule = "";
    private OnResultListener resultListener;
    private Activity activity;
    /**
     * True shows a BottomSheetDialog and false a plain Dialog; both use the same content layout.
     */
    private boolean useBottomSheet = true;
    private Dialog dialog;
    private ThemedAppCompatTextView dailyView;
    private ThemedAppCompatTextView weeklyView;
    private ThemedAppCompatTextView monthlyView;
    private ThemedAppCompatTextView yearlyView;
    private TextView tvDialogRepeatWeekDayFri;
    private TextView tvDialogRepeatWeekDayThu;
    private TextView tvDialogRepeatWeekDayWen;
    private TextView tvDialogRepeatWeekDayTue;
    private TextView tvDialogRepeatWeekDayMon;
    private TextView tvDialogRepeatWeekDaySun;
    private TextView tvDialogRepeatWeekDaySat;
    private EditText edtDialogRepeat;
    private TextView tvDialogRepeatCount;
    private Spinner spinDialogRepeat;
    private TextView tvDialogRepeatDateEnd;
    private TextView tvDialogRepeatDateAlways;
    private MaterialButton saveButton;
    private MaterialButton cancelButton;
    private LinearLayout llDialogRepeatEveryWeekDay;
    private LinearLayout llDialogRepeatCount;
    /**
     * End condition chosen in the spinner, equal to the spinner position: 0 no end, 1 a repeat
     * count, 2 an end date.
     */
    int repeatType = 0;
    /**
     * Number of repetitions, kept in 0..999 by the text watcher; 0 means no COUNT part is written.
     */
    int repeatCount = 0;
    /**
     * End time in epoch milliseconds taken from PersianCalendar; 0 means unset, and then no UNTIL
     * part is written.
     */
    long repeatUntil = 0;
    /**
     * One entry per week day, 1 when selected and 0 otherwise, indexed from Saturday 0 to Friday
     * 6; the toggles, applyRule and the save handler all depend on this order.
     */
    int[] weekDayFlags = new int[7];

    public NDialogReminderRepeat(Activity activity) {
        this.activity = activity;
    }

    /**
     * An empty rule becomes FREQ=DAILY, so applyRule highlights the daily view and save has a
     * frequency to emit; rule must not be null, because isEmpty is called on it.
     */
    public NDialogReminderRepeat setRule(String rule) {
        this.rule = rule.isEmpty() ? "FREQ=DAILY" : rule;
        return this;
    }

    public NDialogReminderRepeat setResultListener(OnResultListener listener) {
        this.resultListener = listener;
        return this;
    }

    public NDialogReminderRepeat setUseBottomSheet(boolean useBottomSheet) {
        this.useBottomSheet = useBottomSheet;
        return this;
    }

    /**
     * Fills the end-condition spinner from a string array whose item order must match the
     * repeatType values, then preselects the type applyRule parsed. Must run after bindViews and
     * applyRule.
     */
    public void setupRepeatTypeSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                activity,
                android.R.layout.simple_spinner_item,
                activity.getResources().getStringArray(2130903044)
        );

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinDialogRepeat.setAdapter(adapter);
        spinDialogRepeat.setSelection(repeatType);
        spinDialogRepeat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Only one of the three end-condition views is visible at a time: the no-end label
                // for 0, the count row for 1 and the end date label for 2.
                repeatType = position;
                tvDialogRepeatDateAlways.setVisibility(repeatType == 0 ? View.VISIBLE : View.GONE);
                llDialogRepeatCount.setVisibility(repeatType == 1 ? View.VISIBLE : View.GONE);
                tvDialogRepeatDateEnd.setVisibility(repeatType == 2 ? View.VISIBLE : View.GONE);

                // Choosing an end date sets repeatUntil at once, so save writes an UNTIL part even
                // if the picker is never opened. A saved date is kept; otherwise the default below
                // applies, e.g. opening at 10:00 gives an end at 10:00 the next day.
                if (repeatType == 2) {
                    NLog.print("repeatUntil " + repeatUntil);
                    PersianCalendar now = new PersianCalendar();
                    NLog.print("cal.getTimeInMillis() " + now.getTimeInMillis());
                    if (repeatUntil > 0) {
                        now.setTimeInMillis(repeatUntil);
                    } else {
                        // default end date: one day from now
                        now.setTimeInMillis(now.getTimeInMillis() + 86400000L);
                    }
                    tvDialogRepeatDateEnd.setText(activity.getString(2131887088, now.getPersianLongDate()));
                    tvDialogRepeatDateEnd.setVisibility(View.VISIBLE);
                    // Stores the shown date back so the label and repeatUntil agree.
                    repeatUntil = now.getTimeInMillis();
                    NLog.print("repeatUntil " + repeatUntil);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    /**
     * Attaches all handlers to the newly bound views; it runs on every showDialog because each
     * showing inflates new views.
     */
    public void bindListeners() {

        edtDialogRepeat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps repeatCount in 0..999 on every edit: "12" gives 12, "1500" gives 999, "-3"
                // gives 0 and empty text gives 0. Text that does not parse as an int is treated as
                // 1000, so it also gives 999.
                if (edtDialogRepeat.getText().toString().trim().length() > 0) {
                    int res;
                    try {
                        res = Integer.parseInt(edtDialogRepeat.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        res = 1000;
                    }
                    if (res > 0 && res < 1000) {
                        repeatCount = res;
                    } else if (res > 0) {
                        repeatCount = 999;
                    } else {
                        repeatCount = 0;
                    }
                } else {
                    repeatCount = 0;
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        tvDialogRepeatDateEnd.setOnClickListener(this::onEndDateClick);
        dailyView.setOnClickListener(this::selectDaily);
        weeklyView.setOnClickListener(this::selectWeekly);
        monthlyView.setOnClickListener(this::selectMonthly);
        yearlyView.setOnClickListener(this::selectYearly);
        tvDialogRepeatWeekDayFri.setOnClickListener(this::toggleFriday);
        tvDialogRepeatWeekDayThu.setOnClickListener(this::toggleThursday);
        tvDialogRepeatWeekDayWen.setOnClickListener(this::toggleWednesday);
        tvDialogRepeatWeekDayTue.setOnClickListener(this::toggleTuesday);
        tvDialogRepeatWeekDayMon.setOnClickListener(this::toggleMonday);
        tvDialogRepeatWeekDaySun.setOnClickListener(this::toggleSunday);
        tvDialogRepeatWeekDaySat.setOnClickListener(this::toggleSaturday);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If rule matches none of the four frequencies, finalRule stays empty and only the
                // COUNT or UNTIL part, if any, is appended.
                String finalRule = "";
                /*
                DAILY → FREQ=DAILY
                WEEKLY → FREQ=WEEKLY;DAYS=SAT,MON
                MONTHLY → FREQ=MONTHLY
                YEARLY → FREQ=YEARLY
                 */
                if (rule.contains("FREQ=DAILY")) {// daily
                    finalRule = "FREQ=DAILY";
                } else if (rule.contains("FREQ=WEEKLY")) { // weekly
                    StringBuilder sb = new StringBuilder();
                    boolean hasSelection = false;
                    // Builds the day list in index order with a comma after each day. For example,
                    // Saturday and Monday flagged give SAT,MON, and the rule
                    // FREQ=WEEKLY;DAYS=SAT,MON,, which applyRule reads back by substring search.
                    for (int i = 0; i < 7; i++) {
                        if (weekDayFlags[i] == 1) {
                            hasSelection = true;
                            switch (i) {
                                case 0:
                                    sb.append("SAT,");
                                    break;
                                case 1:
                                    sb.append("SUN,");
                                    break;
                                case 2:
                                    sb.append("MON,");
                                    break;
                                case 3:
                                    sb.append("TUE,");
                                    break;
                                case 4:
                                    sb.append("WEN,");
                                    break;
                                case 5:
                                    sb.append("THU,");
                                    break;
                                case 6:
                                    sb.append("FRI,");
                                    break;
                            }
                        }
                    }
                    // A weekly rule needs at least one day; returning here shows a toast, leaves
                    // the dialog open and skips the listener.
                    if (!hasSelection) {
                        NToster.showShortToast(activity, 2131886420);
                        return;
                    }
                    finalRule = "FREQ=WEEKLY;DAYS=" + sb.toString();
                } else if (rule.contains("FREQ=MONTHLY")) { // monthly
                    finalRule = "FREQ=MONTHLY";
                } else if (rule.contains("FREQ=YEARLY")) { // yearly
                    finalRule = "FREQ=YEARLY";
                }
                // Only the end condition chosen in the spinner is appended, and only when it has a
                // value: count 5 adds ;COUNT=5, and an end date adds ;UNTIL= followed by its epoch
                // milliseconds.
                if (repeatType == 1 && repeatCount > 0) {
                    finalRule += ";COUNT=" + repeatCount;
                }
                if (repeatType == 2 && repeatUntil > 0) {
                    finalRule += ";UNTIL=" + repeatUntil;
                }
                if (resultListener != null) {
                    resultListener.onRuleSelected(finalRule);
                }
                // Setting shownRule before dismiss makes the dismiss listener keep this rule for
                // the next showing instead of restoring the old one.
                shownRule = finalRule;
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds a new dialog on each call and prepares it in a fixed order. Window features come
     * before content, and views are bound before anything reads them. Week days are cleared and
     * the rule applied before the spinner receives repeatType, and listeners are attached last,
     * just before showing.
     */
    public void showDialog() {
        if (useBottomSheet) {
            dialog = new BottomSheetDialog(activity,2131951926);
        } else {
            dialog = new Dialog(activity,2131951925);
        }
        // requestFeature must come before setContentView, because the platform rejects feature
        // requests once content is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(2131558584);
        // The width is 95 percent of the screen width, e.g. 1080 pixels gives 1026, and the height
        // wraps the content.
        int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.95);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        shownRule = rule;
        // Any dismissal, whether by cancel, back key or save, sets rule to shownRule, so frequency
        // changes made without saving are dropped.
        dialog.setOnDismissListener(d -> rule = shownRule);
        bindViews();
        // applyRule only sets flags for the days it finds, so flags and highlights left from an
        // earlier showing are cleared first.
        clearWeekDaySelection();
        applyRule();
        NLog.print("repeatType " + repeatType);
        // Back is consumed and dismisses the dialog directly, which still runs the dismiss
        // listener; other keys fall through to default handling.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        dialog.dismiss();
                        return true;
                }
                return false;
            }
        });
        setupRepeatTypeSpinner();
        bindListeners();
        dialog.show();
    }

    /**
     * Looks up every view in the dialog's content, so it must follow setContentView. It also hides
     * the count row and applies the theme's primary color to the cancel outline, the cancel text
     * and the save background.
     */
    public void bindViews() {
        dailyView=dialog.findViewById(R.id.tvDialogRepeatEveryDay);
        weeklyView=dialog.findViewById(R.id.tvDialogRepeatEveryWeek);
        monthlyView=dialog.findViewById(R.id.tvDialogRepeatEveryMonth);
        yearlyView=dialog.findViewById(R.id.tvDialogRepeatEveryYear);
        tvDialogRepeatWeekDayFri=dialog.findViewById(R.id.tvDialogRepeatWeekDayFri);
        tvDialogRepeatWeekDayThu=dialog.findViewById(R.id.tvDialogRepeatWeekDayThu);
        tvDialogRepeatWeekDayWen=dialog.findViewById(R.id.tvDialogRepeatWeekDayWen);
        tvDialogRepeatWeekDayTue=dialog.findViewById(R.id.tvDialogRepeatWeekDayTue);
        tvDialogRepeatWeekDayMon=dialog.findViewById(R.id.tvDialogRepeatWeekDayMon);
        tvDialogRepeatWeekDaySun=dialog.findViewById(R.id.tvDialogRepeatWeekDaySun);
        tvDialogRepeatWeekDaySat=dialog.findViewById(R.id.tvDialogRepeatWeekDaySat);
        edtDialogRepeat=dialog.findViewById(R.id.edtDialogRepeat);
        tvDialogRepeatCount=dialog.findViewById(R.id.tvDialogRepeatCount);
        spinDialogRepeat=dialog.findViewById(R.id.spinDialogRepeat);
        tvDialogRepeatDateEnd=dialog.findViewById(R.id.tvDialogRepeatDateEnd);
        tvDialogRepeatDateAlways=dialog.findViewById(R.id.tvDialogRepeatDateAlways);
        saveButton=dialog.findViewById(R.id.btnSave);
        cancelButton=dialog.findViewById(R.id.btnCancel);
        llDialogRepeatEveryWeekDay=dialog.findViewById(R.id.llDialogRepeatEveryWeekDay);
        llDialogRepeatCount=dialog.findViewById(R.id.llDialogRepeatCount);
        llDialogRepeatCount.setVisibility(View.GONE);
        int themeColorPrimary=ThemeUtils.getThemeColor(activity,2130968868);

        cancelButton.setStrokeColor(ColorStateList.valueOf(themeColorPrimary));
        cancelButton.setTextColor(themeColorPrimary);
        NHelperView.setBackgroundTint(saveButton,themeColorPrimary);
    }

    // Method to handle each click event for different days of the week
    private void toggleSaturday(View v) {

        // Each toggle flips one weekDayFlags entry and its highlight together, so the flag matches
        // what the user sees; the index must match the order used by save and applyRule.
        if (weekDayFlags[0]==1){
            unhighlightView(tvDialogRepeatWeekDaySat);
            weekDayFlags[0] = 0;
        }else{
            highlightView(tvDialogRepeatWeekDaySat);
            weekDayFlags[0] = 1;
        }
    }

    private void toggleSunday(View v) {
        if (weekDayFlags[1]==1){
            unhighlightView(tvDialogRepeatWeekDaySun);
            weekDayFlags[1] = 0;
        }else{
            highlightView(tvDialogRepeatWeekDaySun);
            weekDayFlags[1] = 1;
        }
    }

    private void toggleMonday(View v) {
        if (weekDayFlags[2]==1){
            unhighlightView(tvDialogRepeatWeekDayMon);
            weekDayFlags[2] = 0;
        }else{
            highlightView(tvDialogRepeatWeekDayMon);
            weekDayFlags[2] = 1;
        }
    }

    private void toggleTuesday(View v) {
        if (weekDayFlags[3]==1){
            unhighlightView(tvDialogRepeatWeekDayTue);
            weekDayFlags[3] = 0;
        }else{
            highlightView(tvDialogRepeatWeekDayTue);
            weekDayFlags[3] = 1;
        }

    }

    private void toggleWednesday(View v) {
        if (weekDayFlags[4]==1){
            unhighlightView(tvDialogRepeatWeekDayWen);
            weekDayFlags[4] = 0;
        }else{
            highlightView(tvDialogRepeatWeekDayWen);
            weekDayFlags[4] = 1;
        }
    }

    private void toggleThursday(View v) {
        if (weekDayFlags[5]==1){
            unhighlightView(tvDialogRepeatWeekDayThu);
            weekDayFlags[5] = 0;
        }else{
            highlightView(tvDialogRepeatWeekDayThu);
            weekDayFlags[5] = 1;
        }
    }

    private void toggleFriday(View v) {
        if (weekDayFlags[6]==1){
            unhighlightView(tvDialogRepeatWeekDayFri);
            weekDayFlags[6] = 0;
        }else{
            highlightView(tvDialogRepeatWeekDayFri);
            weekDayFlags[6] = 1;
        }
    }

    /**
     * The four frequency handlers share one pattern: clear every frequency and day highlight and
     * all day flags, set rule to the bare FREQ value, then highlight the chosen view. Any COUNT or
     * UNTIL text in rule is dropped, but save takes the end condition from repeatType and its
     * fields instead.
     */
    private void selectYearly(View v) {
        clearFrequencySelection();
        clearWeekDaySelection();
        rule = "FREQ=YEARLY";
        highlightView(yearlyView);
        // INVISIBLE hides the day row but keeps its space, so the layout does not shift.
        llDialogRepeatEveryWeekDay.setVisibility(View.INVISIBLE);
    }

    private void selectMonthly(View v) {
        clearFrequencySelection();
        clearWeekDaySelection();
        rule = "FREQ=MONTHLY";
        highlightView(monthlyView);
        llDialogRepeatEveryWeekDay.setVisibility(View.INVISIBLE);
    }

    /**
     * Switching to weekly starts with no day selected, so the user must pick at least one before
     * save accepts the rule.
     */
    private void selectWeekly(View v) {
        clearFrequencySelection();
        clearWeekDaySelection();
        rule = "FREQ=WEEKLY";
        highlightView(weeklyView);
        llDialogRepeatEveryWeekDay.setVisibility(View.VISIBLE);

    }

    private void selectDaily(View v) {
        clearFrequencySelection();
        clearWeekDaySelection();
        rule = "FREQ=DAILY";
        highlightView(dailyView);
        llDialogRepeatEveryWeekDay.setVisibility(View.INVISIBLE);
    }

    private void onEndDateClick(View v) {
        showEndDatePicker();
    }

    private void clearFrequencySelection() {
        unhighlightView(dailyView);
        unhighlightView(weeklyView);
        unhighlightView(monthlyView);
        unhighlightView(yearlyView);
    }

    /**
     * Resets both the seven highlights and all seven flags.
     */
    private void clearWeekDaySelection() {
        unhighlightView(tvDialogRepeatWeekDayFri);
        unhighlightView(tvDialogRepeatWeekDayThu);
        unhighlightView(tvDialogRepeatWeekDayWen);
        unhighlightView(tvDialogRepeatWeekDayTue);
        unhighlightView(tvDialogRepeatWeekDayMon);
        unhighlightView(tvDialogRepeatWeekDaySun);
        unhighlightView(tvDialogRepeatWeekDaySat);
        for (int i = 0; i < 7; i++) {
            weekDayFlags[i] = 0;
        }
    }

    /**
     * Selected look: a background tinted with a theme attribute color and a fixed text color;
     * unhighlightView restores the plain tint and text color. Both frequency and day views use
     * these.
     */
    private void highlightView(TextView view) {
        NHelperView.setBackgroundTint(view, ThemeUtils.getThemeColor(activity, 2130968836));
        view.setTextColor(ContextCompat.getColor(activity, 2131100882));
    }

    private void unhighlightView(TextView view) {
        NHelperView.setBackgroundTintRes(activity,view, 2131100743);
        view.setTextColor(ContextCompat.getColor(activity, 2131101008));
    }

    /**
     * Turns rule into view state and end-condition fields. Each part is found by substring search,
     * so the order of parts in the text does not matter.
     */
    private void applyRule() {
        /*
        DAILY → FREQ=DAILY
        WEEKLY → FREQ=WEEKLY;DAYS=SAT,MON
        MONTHLY → FREQ=MONTHLY
        YEARLY → FREQ=YEARLY
        repeatType
        0 ⇒ Repeat Until Always
        1 ⇒ COUNT=n;
        2 ⇒ UNTIL=DATE;
        */

        // set selected type frequency
        NLog.print("defaultRule " + rule);
        // The day row starts hidden, and only the weekly branch shows it.
        llDialogRepeatEveryWeekDay.setVisibility(View.INVISIBLE);
        if (rule.contains("FREQ=DAILY")) {// daily
            highlightView(dailyView);
        } else if (rule.contains("FREQ=MONTHLY")) { // monthly
            highlightView(monthlyView);
        } else if (rule.contains("FREQ=YEARLY")) { // yearly
            highlightView(yearlyView);
        } else if (rule.contains("FREQ=WEEKLY")) { // weekly
            highlightView(weeklyView);
            llDialogRepeatEveryWeekDay.setVisibility(View.VISIBLE);
            // set selected days of week
            if (rule.contains("DAYS=")) {
                // Everything after DAYS= is searched for each day code, so trailing parts do no
                // harm: FREQ=WEEKLY;DAYS=SAT,MON,;COUNT=3 gives SAT,MON,;COUNT=3 and sets only
                // flags 0 and 2.
                String[] days = rule.split("DAYS=");
                if (days.length > 1) {
                    if (days[1].contains("SAT")) {
                        highlightView(tvDialogRepeatWeekDaySat);
                        weekDayFlags[0] = 1;
                    }
                    if (days[1].contains("SUN")) {
                        highlightView(tvDialogRepeatWeekDaySun);
                        weekDayFlags[1] = 1;
                    }
                    if (days[1].contains("MON")) {
                        highlightView(tvDialogRepeatWeekDayMon);
                        weekDayFlags[2] = 1;
                    }
                    if (days[1].contains("TUE")) {
                        highlightView(tvDialogRepeatWeekDayTue);
                        weekDayFlags[3] = 1;
                    }
                    if (days[1].contains("WEN")) {
                        highlightView(tvDialogRepeatWeekDayWen);
                        weekDayFlags[4] = 1;
                    }
                    if (days[1].contains("THU")) {
                        highlightView(tvDialogRepeatWeekDayThu);
                        weekDayFlags[5] = 1;
                    }
                    if (days[1].contains("FRI")) {
                        highlightView(tvDialogRepeatWeekDayFri);
                        weekDayFlags[6] = 1;
                    }
                }
            }
        }

        // set selected repeat type
        tvDialogRepeatDateAlways.setVisibility(View.VISIBLE);
        llDialogRepeatCount.setVisibility(View.GONE);
        tvDialogRepeatDateEnd.setVisibility(View.GONE);
        // The end condition is reset to no end before parsing, so a rule without COUNT or UNTIL
        // opens with repeatType 0 and zeroed fields.
        repeatType = 0;
        repeatCount = 0;
        repeatUntil = 0;
        if (rule.contains("COUNT=")) {
            // Reads everything after COUNT= as one int: ;COUNT=5 gives 5, which is shown in the
            // field and selects type 1. The save handler writes COUNT last, so nothing follows the
            // number.
            String[] rules = rule.split("COUNT=");
            String r = rules[1];
            if (r != null) {
                int count = Integer.parseInt(r);
                repeatCount = count;
                edtDialogRepeat.setText(repeatCount > 0 ? String.valueOf(repeatCount) : "");
                repeatType = 1;
                NLog.print("repeatType COUNT " + repeatType);
                llDialogRepeatCount.setVisibility(View.VISIBLE);
                tvDialogRepeatDateAlways.setVisibility(View.GONE);
            }
        } else if (rule.contains("UNTIL=")) {
            // Same for UNTIL=, read as epoch milliseconds for type 2; the date label itself is set
            // later, when the spinner's selection handler runs for type 2.
            String[] rules = rule.split("UNTIL=");
            String r = rules[1];
            if (r != null) {
                long count = Long.parseLong(r);
                repeatUntil = count;
                repeatType = 2;
                NLog.print("repeatType UNTIL " + repeatType);
                NLog.print("repeatUntil " + repeatUntil);
                tvDialogRepeatDateEnd.setVisibility(View.VISIBLE);
                tvDialogRepeatDateAlways.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Opens the date picker at the saved end date, or at the current date if none is set. The
     * selectable years run five either side of that date.
     */
    private void showEndDatePicker() {
        PersianCalendar now = new PersianCalendar();
        if (repeatUntil > 0) {
            now.setTimeInMillis(repeatUntil);
        }
        PersianDatePickerDialog picker = new PersianDatePickerDialog(activity)
                .setPositiveButtonString("باشه")
                .setNegativeButton("بیخیال")
                .setTodayButton("امروز")
                .setTodayButtonVisible(true)
                .setMinYear(now.getPersianYear() - 5)
                .setMaxYear(now.getPersianYear() + 5)
                .setInitDate(now)
                .setActionTextColor(ContextCompat.getColor(activity, 2131101008))
                .setTypeFace(NHelperTypeface.getTypeface(activity, "fonts/iransans_fa.ttf"))
                .setTitleType(2)
                .setShowInBottomSheet(true)
                .setListener(new PersianPickerListener() {
                    // Dismissing without choosing a date leaves repeatUntil and the label
                    // unchanged.
                    @Override
                    public void onDismissed() {

                    }

                    @Override
                    public void onDateSelected(PersianCalendar persianCalendar) {
                        // The chosen date replaces the end time, and save uses it as long as
                        // repeatType is still 2.
                        repeatUntil = persianCalendar.getTimeInMillis();
                        tvDialogRepeatDateEnd.setText(activity.getString(2131887088, persianCalendar.getPersianLongDate()));
                    }
                });
        picker.show();
    }

    /**
     * Receives the built rule text once per successful save; it is not called on cancel, on back,
     * or when the weekly day check fails.
     */
    public interface OnResultListener {
        void onRuleSelected(String rule);
    }
}
