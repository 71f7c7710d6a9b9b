/*
 * Lets the user create a new reminder or edit an existing one, then saves it to local storage and
 * reschedules alarms. onCreate binds the views and then runs initialize, which reads the intent
 * extras, fills the form, wires the listeners and asks for phone-state permission, in that order.
 * The dialogs write their choices into fields (dateStart, timeStart, categoryId, colorIndex,
 * repeatRule, selectedReminds) instead of leaving them in the views. save() checks those fields
 * and builds the start time in milliseconds. It then writes the event and its remind offsets
 * through ReminderApiLocal, calls ReminderScheduler.scheduleAll and returns the reminder id with
 * RESULT_OK.
 */
package ir.obsanor.ui.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import info.bramevik.framework.activity.NAppCompatActivity;
import info.bramevik.framework.helper.NHelperPermission;
import info.bramevik.framework.helper.NHelperString;
import info.bramevik.framework.helper.NHelperTypeface;
import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.helper.NToster;
import info.bramevik.framework.helper.NUtilities;

import ir.obsanor.R;
import ir.obsanor.reminder.api.local.ReminderApiLocal;
import ir.obsanor.reminder.data.ReminderCategoryStructure;
import ir.obsanor.reminder.data.StructureReminder;
import ir.obsanor.reminder.ui.customview.NDialogReminderRepeat;
import ir.obsanor.reminder.util.ReminderScheduler;
import ir.obsanor.reminder.util.ReminderUtil;
import ir.obsanor.ui.customview.NButtonWithLoading;
import ir.obsanor.ui.customview.NDialogSelectCheckBox;
import ir.obsanor.ui.customview.NDialogSelectOptions;
import ir.obsanor.utils.Preference;
import ir.obsanor.widget.persiandatepicker.PersianDatePickerDialog;
import ir.obsanor.widget.persiandatepicker.PersianPickerListener;
import ir.obsanor.widget.persiandatepicker.util.PersianCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;

/**
 * Implements NHelperPermission.PermissionListener so that the permission results passed to
 * permissionHelper come back through onGranted and onDenied.
 */
public class ReminderAddActivity extends NAppCompatActivity implements NHelperPermission.PermissionListener {

    /**
     * Holds the view references, which initViews fills once. Every other method reads views
     * through this holder, so initViews must run before initialize.
     */
    private static class Ui {
        EditText edtReminderTitle;
        TextView tvReminderTimeStart;
        TextView tvReminderDateStart;

        ImageView imgReminderCategoryClear;
        TextView tvReminderCategory;

        ImageView imgReminderRemineClear;
        TextView tvReminderRemine;

        ImageView imgReminderRepeatClear;
        TextView tvReminderRepeat;
        EditText edtReminderDesc;

        View vwColorBlue;
        View vwColorGreen;
        View vwColorRed;
        View vwColorYellow;

        LinearLayout llLoading;
        LinearLayout llReminderContent;
        NButtonWithLoading btnDone;
        Button btnNegative;
    }

    private Ui ui;

    /**
     * Set only when the intent carries a "reminder" extra. When it is non-null with an id above 0,
     * both loadForm and save switch to edit mode.
     */
    private StructureReminder reminder;
    /**
     * A value of -1 means no category. It can be set by the "cat" extra, by the edited reminder,
     * by the category dialog or by the clear icon.
     */
    private int categoryId = -1;
    /**
     * The click handlers map 0 to blue, 1 to green, 2 to red and 3 to yellow, and the value is
     * stored as the reminder's color.
     */
    private int colorIndex = 0;

    private String initialTitle = "";
    private String initialDesc = "";
    /**
     * loadForm splits this value on "-" into year, month and day.
     */
    private String initialDateDue = "";
    /**
     * When non-empty, save appends it to repeatRule as ";ID=" plus the id. For a new reminder in
     * category 2, it also preselects the 1440-minute remind.
     */
    private String attachId = "";
    private long timestamp = 0;

    /**
     * An empty string means no repeat. addLocalReminds looks for "FREQ=DAILY" in this rule.
     */
    private String repeatRule = "";

    private NHelperPermission permissionHelper;

    /**
     * Holds remind offsets in minutes, taken from the set 0, 10, 30, 60, 120, 1440 and 10080. The
     * list is a raw ArrayList, but every value added here is an Integer.
     */
    private ArrayList selectedReminds = new ArrayList<>();

    /**
     * save and showDatePicker parse this as a Persian short date split on "/" into year, month and
     * day. timeStart is split on ":" into hour and minute.
     */
    private String dateStart = "";
    private String timeStart = "";

    // טעינת המסך – אתחול view, נתונים, מאזינים, בקשת הרשאות
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class must be set up first, because initViews calls its theme, layout and
        // action-bar helpers.
        super.onCreate(savedInstanceState);
        // The view references must exist before initialize, since loadForm and setupListeners
        // write to them.
        initViews();
        initialize();
    }

    private void initialize() {
        // The extras must be read before loadForm, because loadForm picks its edit or new branch
        // from reminder and uses the prefill fields.
        readIntentExtras();
        loadForm();
        // This runs after loadForm so that in edit mode the stored color, not the default blue, is
        // shown as selected.
        updateColorSelection();
        setupListeners();
        requestPhoneStatePermission();
    }

    private void initViews() {
        applyTheme();
        // All the findViewById calls below depend on this layout being set first.
        setContentView(2131558443);

        // Both fullscreen mode and keep-screen-on follow the user's stored preferences.
        setFullscreen(Preference.isFullScreen(getContext()));

        setKeepScreenOn(Preference.isScreenOn(getContext()));

        ui = new Ui();

        ui.edtReminderTitle = findViewById(R.id.edtReminderTitle);
        ui.tvReminderTimeStart = findViewById(R.id.tvReminderTimeStart);
        ui.tvReminderDateStart = findViewById(R.id.tvReminderDateStart);

        ui.imgReminderCategoryClear = findViewById(R.id.imgReminderCategoryClear);
        ui.tvReminderCategory = findViewById(R.id.tvReminderCategory);

        ui.imgReminderRemineClear = findViewById(R.id.imgReminderRemineClear);
        ui.tvReminderRemine = findViewById(R.id.tvReminderRemine);

        ui.imgReminderRepeatClear = findViewById(R.id.imgReminderRepeatClear);
        ui.tvReminderRepeat = findViewById(R.id.tvReminderRepeat);

        ui.edtReminderDesc = findViewById(R.id.edtReminderDesc);

        ui.vwColorBlue = findViewById(R.id.vwColorBlue);
        ui.vwColorGreen = findViewById(R.id.vwColorGreen);
        ui.vwColorYellow = findViewById(R.id.vwColorYellow);
        ui.vwColorRed = findViewById(R.id.vwColorRed);

        ui.llLoading = findViewById(R.id.llLoading);
        ui.llReminderContent = findViewById(R.id.llReminderContent);

        ui.btnDone = findViewById(R.id.btnDone);
        ui.btnNegative = findViewById(R.id.btnNegative);
    }

    // עדכון מסך – טעינת נתונים קיימים מ-reminder/intent
    private void loadForm() {
        actionBarSetTitle(getString(2131887061));
        actionBarBackIconShow();
        // Edit mode copies the stored reminder into the working fields so that the dialogs and
        // save start from its values.
        if (reminder != null && reminder.getId() > 0) {
            colorIndex = reminder.getColor();
            categoryId = reminder.getCategory();
            repeatRule = reminder.getRrule();
            colorIndex = reminder.getColor();
            ui.edtReminderTitle.setText(reminder.getTitle());
            if (!NHelperString.isNullOrEmpty(reminder.getDesc()))
                ui.edtReminderDesc.setText(reminder.getDesc());

            // A single calendar built from the stored start millis supplies both the date and time
            // strings that save later parses and the day, month-name and year label shown to the
            // user.
            PersianCalendar currentDate = new PersianCalendar(reminder.getStartTime());
            dateStart = currentDate.getPersianShortDate();
            timeStart = currentDate.getTimeText();
            ui.tvReminderDateStart.setText(currentDate.getPersianDay() + " " + currentDate.getPersianMonthName() + " " + currentDate.getPersianYear());
            ui.tvReminderTimeStart.setText(timeStart);

            if (reminder.getCategory() > -1) {
                ReminderCategoryStructure category = ReminderCategoryStructure.findById(getContext(), reminder.getCategory());
                if (category != null) {
                    ui.tvReminderCategory.setTextColor(ContextCompat.getColor(getContext(), 2131101008));
                    ui.imgReminderCategoryClear.setVisibility(View.VISIBLE);
                    ui.tvReminderCategory.setText(category.getTitle());
                } else {
                    ui.imgReminderCategoryClear.setVisibility(View.GONE);
                }
            } else {
                ui.imgReminderCategoryClear.setVisibility(View.GONE);
            }

            // ReminderUtil.extractId yields a part of repeatRule that is removed before the rule
            // is shown. If nothing is left after removal, the rule counts as no repeat and the
            // clear icon is hidden.
            String repSimple = ReminderUtil.extractId(getContext(), repeatRule);
            if (!NHelperString.isNullOrEmpty(repeatRule.replace(repSimple, ""))) {
                ui.tvReminderRepeat.setText(ReminderUtil.getRepeatText(getContext(), repeatRule.replace(repSimple, "")));
                ui.tvReminderRepeat.setTextColor(ContextCompat.getColor(getContext(), 2131101008));
                ui.imgReminderRepeatClear.setVisibility(View.VISIBLE);
            } else {
                ui.imgReminderRepeatClear.setVisibility(View.GONE);
            }

            // A hasRemind value of 1 means remind rows exist. Their offsets are loaded into
            // selectedReminds so that the remind dialog pre-checks them and a later save writes
            // them back. For example, stored offsets 10 and 1440 give a two-item label and a
            // visible clear icon.
            if (reminder.getHasRemind() == 1) {
                ReminderApiLocal ras = new ReminderApiLocal(getActivity());
                ArrayList reminds = ras.getRemindMinutes(reminder.getId());
                // The local API is closed as soon as the offsets are read, because it is only
                // needed for that one query.
                ras.close();
                selectedReminds.clear();
                if (reminds.size() > 0) {
                    selectedReminds.addAll(reminds);
                    NLog.print("selectedRemind " + selectedReminds.size());
                    updateRemindText(ReminderUtil.buildOffsetText(getContext(), reminds));
                } else {
                    updateRemindText("");
                }
            } else {
                updateRemindText("");
            }

            ui.btnDone.setText(2131886374);
        } else {
            // New mode uses the prefill extras, which default to empty strings when the intent did
            // not provide them.
            ui.edtReminderTitle.setText(initialTitle);
            ui.edtReminderDesc.setText(initialDesc);
            ui.btnDone.setText(2131886117);

            // With no due date, the start is the current moment. A due date such as "1403-5-12"
            // gives year 1403, month 5 and day 12 at 09:00.
            PersianCalendar currentDate = new PersianCalendar();
            if (!NHelperString.isNullOrEmpty(initialDateDue)) {
                String[] datePart = initialDateDue.split("-");
                currentDate.setDateTime(Integer.parseInt(datePart[0]), Integer.parseInt(datePart[1]), Integer.parseInt(datePart[2]), 9, 0);
            }

            // timeStart has minute precision. If the user saves the default start unchanged, it
            // falls at or before the current time and save rejects it. For example, at 10:15:30
            // the stored time "10:15" becomes 10:15:00, which is not after now.
            timeStart = currentDate.getTimeText();
            dateStart = currentDate.getPersianShortDate();
            ui.tvReminderDateStart.setText(currentDate.getPersianDay() + " " + currentDate.getPersianMonthName() + " " + currentDate.getPersianYear());
            ui.tvReminderTimeStart.setText(timeStart);

            // A new reminder with an attachment in category 2 starts with the one-day
            // (1440-minute) remind already chosen.
            if (!NHelperString.isNullOrEmpty(attachId) && categoryId == 2) {
                selectedReminds.add(Integer.valueOf(1440));
            }

            // updateRemindText shows the placeholder only when it receives an empty string, so an
            // empty selection depends on the text that buildOffsetText returns.
            updateRemindText(ReminderUtil.buildOffsetText(getContext(), selectedReminds));
            if (categoryId > -1) {
                ReminderCategoryStructure category = ReminderCategoryStructure.findById(getContext(), categoryId);
                if (category != null) {
                    ui.tvReminderCategory.setTextColor(ContextCompat.getColor(getContext(), 2131101008));
                    ui.imgReminderCategoryClear.setVisibility(View.VISIBLE);
                    ui.tvReminderCategory.setText(category.getTitle());
                } else {
                    ui.imgReminderCategoryClear.setVisibility(View.GONE);
                }
            } else {
                ui.imgReminderCategoryClear.setVisibility(View.GONE);
            }

            // A new reminder starts with an empty repeatRule, so there is nothing to clear.
            ui.imgReminderRepeatClear.setVisibility(View.GONE);
        }
    }

    // קליקים/מאזינים – מאזיני UI מאגדים תחת setupListeners
    private void setupListeners() {
        // The action-bar done icon and btnDone both call save, so they share the same checks.
        actionBarBackIconShow();
        actionBarDoneIconShow(this::save);

        ui.btnDone.setOnClickListener(this::onSaveClick);
        ui.btnNegative.setOnClickListener(this::onCancelClick);
        ui.imgReminderCategoryClear.setOnClickListener(this::onCategoryClearClick);
        ui.imgReminderRemineClear.setOnClickListener(this::onRemindClearClick);
        ui.imgReminderRepeatClear.setOnClickListener(this::clearRepeat);
        ui.tvReminderDateStart.setOnClickListener(this::onDateStartClick);
        ui.tvReminderTimeStart.setOnClickListener(this::onTimeStartClick);
        ui.tvReminderCategory.setOnClickListener(this::onCategoryClick);
        ui.tvReminderRemine.setOnClickListener(this::onRemindClick);
        ui.tvReminderRepeat.setOnClickListener(this::onRepeatClick);
        ui.vwColorBlue.setOnClickListener(this::onBlueClick);
        ui.vwColorGreen.setOnClickListener(this::onGreenClick);
        ui.vwColorRed.setOnClickListener(this::onRedClick);
        ui.vwColorYellow.setOnClickListener(this::onYellowClick);
    }

    // ולידציות – בדיקות כותרת/תיאור
    private Boolean validateTitle() {
        // The trim removes outer whitespace and the replace removes inner spaces before the length
        // is checked. For example, "  ab  c " counts as "abc", which has length 3 and passes. The
        // accepted range is 3 to 60 characters, while save stores only the trimmed text with its
        // inner spaces kept.
        String title = ui.edtReminderTitle.getText().toString().trim().replace(" ", "");
        if (title.length() < 3) {
            NToster.showShortToast(getContext(), 2131886445);
            return false;
        } else if (title.length() > 60) {
            NToster.showShortToast(getContext(), 2131886444);
            return false;
        }

        return true;
    }

    private Boolean validateDesc() {
        // An empty description passes. Only more than 1000 non-space characters are rejected.
        String desc = ui.edtReminderDesc.getText().toString().trim().replace(" ", "");
        if (desc.length() > 1000) {
            NToster.showShortToast(getContext(), 2131886442);
            return false;
        }

        return true;
    }

    private void onRemindClick(View view) {
        showRemindDialog();
    }

    private void onDateStartClick(View view) {
        showDatePicker();
    }

    private void onTimeStartClick(View view) {
        showTimePicker();
    }

    private void onCategoryClick(View view) {
        showCategoryDialog();
    }

    private void onCancelClick(View view) {
        finish();
    }

    private void onCategoryClearClick(View view) {
        // Resetting categoryId to -1 makes save store no category and makes the next category
        // dialog open at index 0.
        categoryId = -1;
        ui.tvReminderCategory.setText(getString(2131886192));

        ui.imgReminderCategoryClear.setVisibility(View.GONE);
    }

    private void clearRepeat(View view) {
        // Only the rule text is reset. On save, a non-empty attachId is still appended as ";ID="
        // plus the id.
        repeatRule = "";
        ui.tvReminderRepeat.setText(getString(2131887080));

        ui.imgReminderRepeatClear.setVisibility(View.GONE);
    }

    private void onRepeatClick(View view) {
        showRepeatDialog();
    }

    private void onRemindClearClick(View view) {
        // Clearing the list makes save store a hasRemind value of 0 and write no remind rows.
        selectedReminds.clear();
        updateRemindText("");
        ui.imgReminderRemineClear.setVisibility(View.GONE);
    }

    private void onSaveClick(View view) {
        save();
    }

    private void onBlueClick(View view) {
        // Each color handler sets the index and then redraws all four swatches.
        colorIndex = 0;
        updateColorSelection();
    }

    private void onGreenClick(View view) {
        colorIndex = 1;
        updateColorSelection();
    }

    private void onRedClick(View view) {
        colorIndex = 2;
        updateColorSelection();
    }

    private void onYellowClick(View view) {
        colorIndex = 3;
        updateColorSelection();
    }

    private void updateColorSelection() {
        NLog.print("selectedColor " + colorIndex);
        // Each swatch gets one of two drawables depending on whether colorIndex matches it. For
        // any index from 0 to 3, exactly one swatch shows the selected state.
        ui.vwColorBlue.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), colorIndex == 0 ? 2131230891 : 2131230890, null));
        ui.vwColorGreen.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), colorIndex == 1 ? 2131230886 : 2131230885, null));
        ui.vwColorRed.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), colorIndex == 2 ? 2131230893 : 2131230892, null));
        ui.vwColorYellow.setBackground(ResourcesCompat.getDrawable(getContext().getResources(), colorIndex == 3 ? 2131230897 : 2131230896, null));
    }

    // דיאלוגים – הצגת Dialog ומאזינים
    private void showCategoryDialog() {
        // The option rows follow the order returned by getAll. The dialog opens at categoryId, or
        // at row 0 when no category is set.
        ArrayList<NDialogSelectOptions.StructureItems> structureItems = new ArrayList<>();

        ArrayList<ReminderCategoryStructure> list = ReminderCategoryStructure.getAll(getContext());

        for (ReminderCategoryStructure item : list) {
            structureItems.add(new NDialogSelectOptions.StructureItems(item.getTitle(), null));
        }

        new NDialogSelectOptions(getActivity())
                .setMessage(getString(2131886193))
                .setItems(structureItems)
                .setSelectedIndex(categoryId == -1 ? 0 : categoryId)
                .setPositiveText(2131886922)
                .setNegativeText(2131886190)
                .setCancelable(true)
                .setTextSize(NUtilities.dpToPx(getContext(), 15.0F))
                .setOnItemSelectedListener(position1 -> {
                    // The picked position is passed to findById as the category id. Only when that
                    // returns a category does the position become categoryId and the label and
                    // clear icon update.
                    ReminderCategoryStructure category = ReminderCategoryStructure.findById(getContext(), position1);
                    if (category != null) {
                        ui.imgReminderCategoryClear.setVisibility(View.VISIBLE);
                        categoryId = position1;
                        ui.tvReminderCategory.setText(category.getTitle());
                    }
                })
                .show();
    }

    private void showDatePicker() {
        // The initial date comes from dateStart if set, otherwise from the edited reminder's start
        // time, otherwise from today.
        PersianCalendar initDate = new PersianCalendar();
        if (!NHelperString.isNullOrEmpty(dateStart)) {
            initDate.parseDate(dateStart);
        } else if (reminder != null && reminder.getStartTime() > 0) {
            initDate.setTimeInMillis(reminder.getStartTime());
        }

        // Years can be picked only from initDate's year to the year after it. For example, an
        // initial year of 1403 allows 1403 and 1404.
        new PersianDatePickerDialog(getContext())
                .setPositiveText("\u0628\u0627\u0634\u0647")
                .setNegativeText("\u0628\u06cc\u062e\u06cc\u0627\u0644")
                .setTodayText("\u0627\u0645\u0631\u0648\u0632")
                .setTodayVisible(true)
                .setMinYear(initDate.getPersianYear())
                .setMaxYear(initDate.getPersianYear() + 1)
                .setInitDate(initDate)
                .setActionTextColor(ContextCompat.getColor(getContext(), 2131101008))
                .setTypeface(NHelperTypeface.getTypeface(getContext(), "fonts/iransans_fa.ttf"))
                .setTitleType(2)
                .setShowInBottomSheet(true)
                .setListener(new PersianPickerListener() {

                    @Override
                    public void onDismissed() {
                    }

                    @Override
                    public void onDateSelected(PersianCalendar persianCalendar) {
                        // Only the date is replaced. timeStart keeps its value, and save combines
                        // the two.
                        dateStart = persianCalendar.getPersianShortDate();
                        ui.tvReminderDateStart.setText(persianCalendar.getPersianDay() + " " + persianCalendar.getPersianMonthName() + " " + persianCalendar.getPersianYear());
                    }
                })
                .show();
    }

    private void showRemindDialog() {
        // The dialog rows from buildOffsetItems are matched by index with the offsets 0, 10, 30,
        // 60, 120, 1440 and 10080 minutes. The listener below uses the same order.
        ArrayList<String> remindeItem = new ArrayList<>();
        remindeItem.addAll(ReminderUtil.buildOffsetItems(getContext()));
        int[] defSelect = new int[7];
        defSelect[0] = 1;
        for (int i = 1; i < 7; i++) {
            defSelect[i] = 0;
        }
        // Each flag is 1 when selectedReminds holds that offset. For example, a list of [30, 1440]
        // gives {0,0,1,0,0,1,0}. The int literals are autoboxed, so contains compares them with
        // the stored Integer values.
        for (int i = 0; i < 7; i++) {
            switch (i) {
                case 0:
                    defSelect[i] = selectedReminds.contains(0) ? 1 : 0;
                    break;
                case 1:
                    defSelect[i] = selectedReminds.contains(10) ? 1 : 0;
                    break;
                case 2:
                    defSelect[i] = selectedReminds.contains(30) ? 1 : 0;
                    break;
                case 3:
                    defSelect[i] = selectedReminds.contains(60) ? 1 : 0;
                    break;
                case 4:
                    defSelect[i] = selectedReminds.contains(120) ? 1 : 0;
                    break;
                case 5:
                    defSelect[i] = selectedReminds.contains(1440) ? 1 : 0;
                    break;
                case 6:
                    defSelect[i] = selectedReminds.contains(10080) ? 1 : 0;
                    break;
            }
        }
        new NDialogSelectCheckBox(getActivity())
                .setTitle(getString(2131887072))
                .setItems(remindeItem)
                .setInitialSelected(defSelect)
                .setTextSize(NUtilities.dpToPx(getContext(), 16.0F))
                .setOnItemSelectedListener(selectRemind -> {
                    // The list is rebuilt from the flags in index order, so unchecking an item
                    // removes its offset. check records whether any flag is set, and with none set
                    // the label falls back to the placeholder.
                    selectedReminds.clear();
                    boolean check = false;
                    for (int i = 0; i < selectRemind.length; i++) {
                        NLog.print("selectRemind " + i + " :" + selectRemind[i]);
                        if (selectRemind[i] == 1) {
                            check = true;
                            switch (i) {
                                case 0:
                                    selectedReminds.add(Integer.valueOf(0));
                                    break;
                                case 1:
                                    selectedReminds.add(Integer.valueOf(10));
                                    break;
                                case 2:
                                    selectedReminds.add(Integer.valueOf(30));
                                    break;
                                case 3:
                                    selectedReminds.add(Integer.valueOf(60));
                                    break;
                                case 4:
                                    selectedReminds.add(Integer.valueOf(120));
                                    break;
                                case 5:
                                    selectedReminds.add(Integer.valueOf(1440));
                                    break;
                                case 6:
                                    selectedReminds.add(Integer.valueOf(10080));
                                    break;
                            }
                        }
                    }

                    updateRemindText(check ? ReminderUtil.buildOffsetTextFromFlags(getContext(), selectRemind) : "");
                })
                .show();
    }

    private void updateRemindText(String alert) {
        // The color is chosen before the placeholder is substituted, so an empty selection and a
        // real one get different text colors.
        int colorRes = ContextCompat.getColor(getContext(), !alert.isEmpty() ? 2131101008 : 2131101010);

        if (alert.isEmpty()) {
            alert = getString(2131887073);
        }

        ui.tvReminderRemine.setTextColor(colorRes);
        ui.tvReminderRemine.setText(alert);
        // The clear icon shows while reminds are chosen, that is while the label is not the
        // placeholder.
        ui.imgReminderRemineClear.setVisibility(alert.equals(getString(2131887073)) ? View.GONE : View.VISIBLE);
    }

    private void showRepeatDialog() {
        // The dialog opens with the current rule. Only a non-empty result replaces it, so an empty
        // result keeps the old rule and only the clear icon removes a repeat.
        new NDialogReminderRepeat(getActivity())
                .setRule(repeatRule)
                .setResultListener(result -> {
                    NLog.print("selectRepeat " + result);
                    if (!NHelperString.isNullOrEmpty(result)) {
                        repeatRule = result;

                        ui.imgReminderRepeatClear.setVisibility(View.VISIBLE);
                        ui.tvReminderRepeat.setText(ReminderUtil.getRepeatText(getContext(), repeatRule));
                        ui.tvReminderRepeat.setTextColor(ContextCompat.getColor(getContext(), 2131101008));
                    }
                })
                .showDialog();
    }

    private void showTimePicker() {
        // The picker defaults to the current hour and minute, and the parts of timeStart override
        // them when set.
        Calendar calCur = Calendar.getInstance();
        int hour = calCur.get(Calendar.HOUR_OF_DAY);
        int minute = calCur.get(Calendar.MINUTE);

        if (!NHelperString.isNullOrEmpty(timeStart)) {
            String[] timeArray = timeStart.split(":");
            if (!NHelperString.isNullOrEmpty(timeArray[0]))
                hour = Integer.parseInt(timeArray[0]);
            if (!NHelperString.isNullOrEmpty(timeArray[1]))
                minute = Integer.parseInt(timeArray[1]);
        }

        TimePickerDialog tpd = new TimePickerDialog(getContext(), 2131952508, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // The time is stored without zero padding, so 9:05 becomes "9:5". save reads it
                // back with parseInt, which accepts either form.
                timeStart = hourOfDay + ":" + minute;
                ui.tvReminderTimeStart.setText(timeStart);
            }
        }, hour, minute, true);

        // The buttons are relabelled, and tpd itself is passed as their click listener so that the
        // dialog's own handling still fires onTimeSet.
        tpd.setButton(TimePickerDialog.BUTTON_POSITIVE, "\u0628\u0627\u0634\u0647", tpd);
        tpd.setButton(TimePickerDialog.BUTTON_NEGATIVE, "\u0628\u06cc\u062e\u06cc\u0627\u0644", tpd);

        // getButton returns the buttons only after the dialog is shown, so their colors are set
        // after show and guarded against null.
        tpd.show();

        TextView buttonPositive = tpd.getButton(TimePickerDialog.BUTTON_POSITIVE);
        TextView buttonNegative = tpd.getButton(TimePickerDialog.BUTTON_NEGATIVE);
        if (buttonPositive != null)
            buttonPositive.setTextColor(ContextCompat.getColor(getContext(), 2131101008));
        if (buttonNegative != null)
            buttonNegative.setTextColor(ContextCompat.getColor(getContext(), 2131101008));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded to the helper, which reports back through onGranted or onDenied
        // with the same request code.
        permissionHelper.handlePermissionResult(requestCode, grantResults);
    }

    @Override
    public void onGranted(int requestCode) {
        // Request code 2 is phone state and 3 is notifications, and both show the same toast when
        // granted.
        switch (requestCode) {
            case 3:
                NToster.showShortToast(getContext(), 2131886412);
                break;
            case 2:
                NToster.showShortToast(getContext(), 2131886412);
                break;
        }
    }

    @Override
    public void onDenied(int requestCode) {
        // Only a denied phone-state request leads to the notification request (code 3). A denial
        // of code 3 does nothing.
        if (requestCode == 2) {
            permissionHelper.requestPermission("android.permission.POST_NOTIFICATIONS", 3, 33);
        }
    }

    private void save() {
        // The checks run in order: title, description, date present, then start after now. The
        // first failure shows a toast and stops before anything is written.
        if (!validateTitle() || !validateDesc()) {
            return;
        }

        if (NHelperString.isNullOrEmpty(dateStart)) {
            NToster.showShortToast(getContext(), 2131886419);
            return;
        }

        PersianCalendar currentDate = new PersianCalendar();
        PersianCalendar selectedDate = new PersianCalendar();

        // dateStart yields year, month and day, and timeStart yields hour and minute.
        String[] dateArray = dateStart.split("/");
        String[] timeArray = timeStart.split(":");

        // set selectedDate time start
        selectedDate.set(Integer.parseInt(dateArray[0]), Integer.parseInt(dateArray[1]), Integer.parseInt(dateArray[2]), Integer.parseInt(timeArray[0]), Integer.parseInt(timeArray[1]), 0);
        selectedDate.setPersianDate(Integer.parseInt(dateArray[0]), Integer.parseInt(dateArray[1]), Integer.parseInt(dateArray[2]));
        // Seconds and milliseconds are zeroed, so the stored start falls on a whole minute.
        selectedDate.set(Calendar.SECOND, 0);
        selectedDate.set(Calendar.MILLISECOND, 0);

        NLog.print("curDate " + currentDate.getTimeInMillis());
        NLog.print("selectedDateStart " + selectedDate.getTimeInMillis());

        // A start equal to or earlier than the current time is rejected.
        if (selectedDate.getTimeInMillis() <= currentDate.getTimeInMillis()) {
            NToster.showShortToast(getContext(), getString(2131886389));
            return;
        }

        // The loading state is shown only after every check has passed, just before the database
        // work begins.
        ui.btnDone.showLoading();

        String title = ui.edtReminderTitle.getText().toString().trim();
        String desc = ui.edtReminderDesc.getText().toString().trim();

        if (!selectedReminds.isEmpty()) {
            for (int i = 0; i < selectedReminds.size(); i++) {
                Objects.toString(selectedReminds.get(i));
            }
        }

        // The contains check keeps the attachment id from being appended twice when an
        // already-tagged reminder is saved again. For example, "FREQ=DAILY" with attachId "7"
        // becomes "FREQ=DAILY;ID=7", and an empty rule becomes ";ID=7".
        if (!NHelperString.isNullOrEmpty(attachId) && !repeatRule.contains(";ID=" + attachId)) {
            repeatRule = repeatRule + ";ID=" + attachId;
        }

        ReminderApiLocal ras = new ReminderApiLocal(getContext());
        if (reminder != null && reminder.getId() > 0) {
            // In edit mode the event row is updated, all its remind rows are deleted and then
            // re-added from selectedReminds. scheduleAll then reschedules every reminder.
            // hasRemind is set to 1 whenever any offset is selected.
            ras.updateEvent(reminder.getId(), title, desc, repeatRule, categoryId, colorIndex, selectedDate.getTimeInMillis(), !selectedReminds.isEmpty() ? 1 : 0);
            ras.deleteRemind(reminder.getId());
            addLocalReminds(reminder.getId());
            new ReminderScheduler(getContext()).scheduleAll();
            ras.close();
            Intent resIntent = new Intent();
            resIntent.putExtra("result", 1);
            resIntent.putExtra("id", reminder.getId());
            setResult(Activity.RESULT_OK, resIntent);
            finish();
        } else {
            // A new id is the highest existing event id plus one. The same id is used for the
            // remind rows and returned to the caller.
            int reminderId = ras.getLastEventId() + 1;
            ras.insertEvent(reminderId, title, desc, repeatRule, categoryId, colorIndex, selectedDate.getTimeInMillis(), !selectedReminds.isEmpty() ? 1 : 0);
            addLocalReminds(reminderId);
            new ReminderScheduler(getContext()).scheduleAll();
            ras.close();
            // Both branches return "result"=1 and the reminder "id" with RESULT_OK before
            // finishing.
            Intent resIntent = new Intent();
            resIntent.putExtra("result", 1);
            resIntent.putExtra("id", reminderId);
            setResult(Activity.RESULT_OK, resIntent);
            finish();
        }

        ras.close();
    }

    private void addLocalReminds(int id) {
        // Each selected offset becomes one remind row for the given id. Nothing is written when
        // the list is empty or the id is not positive.
        NLog.print("addLocalRemind  selectedRemind " + selectedReminds.size());
        if (!selectedReminds.isEmpty() && id > 0) {
            ReminderApiLocal ras = new ReminderApiLocal(getContext());
            for (int i = 0; i < selectedReminds.size(); i++) {
                NLog.print("addLocalRemind  selectedRemind " + selectedReminds.get(i));
                // reminds longer than two hours are skipped for daily repeats
                if ((int) selectedReminds.get(i) > 120 && repeatRule.contains("FREQ=DAILY")) {
                    continue;
                }

                // For example, with a "FREQ=DAILY" rule and offsets [30, 1440], only the 30-minute
                // row is inserted, although the event's hasRemind flag is still 1.
                ras.insertRemind(id, (Integer) selectedReminds.get(i));
            }
            ras.close();
        }
    }

    private void requestPhoneStatePermission() {
        // The helper is created here and kept in a field, because onRequestPermissionsResult and
        // onDenied call it later.
        permissionHelper = new NHelperPermission(getActivity(), this);
        permissionHelper.requestPermission("android.permission.READ_PHONE_STATE", 2, 23);
    }

    private void readIntentExtras() {
        // Every extra is optional, and a missing key leaves its field at the default.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("reminder")) {
                String reminderJson = extras.getString("reminder");
                // The "reminder" string is handed to StructureReminder's constructor, and the
                // result drives edit mode.
                reminder = new StructureReminder(reminderJson);
            }

            if (extras.containsKey("title"))
                initialTitle = extras.getString("title");

            if (extras.containsKey("desc"))
                initialDesc = extras.getString("desc");

            if (extras.containsKey("cat"))
                categoryId = extras.getInt("cat");

            if (extras.containsKey("dateDue"))
                initialDateDue = extras.getString("dateDue");

            if (extras.containsKey("attachId")) {
                attachId = extras.getString("attachId");
                NLog.print("attachId " + attachId);
            }

            if (extras.containsKey("timestampe")) {
                timestamp = extras.getLong("timestampe");
                NLog.print("timestampe " + timestamp);
            }
        }
    }

}
