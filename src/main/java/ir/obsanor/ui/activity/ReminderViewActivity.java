/*
 * Shows one reminder passed as a JSON string in the "reminder" extra and lets the user edit or
 * delete it. onCreate must run initViews before loadReminder, because binding writes into the
 * looked-up views. Binding fills the title, description, start and next occurrence in the Persian
 * calendar, status icon, repeat text, colour, category and the remind offsets read from the local
 * database. A confirmed delete cancels the reminder's pending alarms by rebuilding matching
 * broadcast PendingIntents, removes its rows and returns RESULT_OK with "result" 1. Editing opens
 * ReminderAddActivity with request code 300; a changed reminder is reloaded by id and rebound, and
 * the back key then reports the same result.
 */
package ir.obsanor.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import info.bramevik.framework.activity.NAppCompatActivity;
import info.bramevik.framework.helper.NHelperString;
import info.bramevik.framework.helper.NHelperView;
import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.helper.NToster;

import ir.obsanor.R;
import ir.obsanor.reminder.api.local.ReminderApiLocal;
import ir.obsanor.reminder.data.ReminderCategoryStructure;
import ir.obsanor.reminder.data.StructureReminder;
import ir.obsanor.reminder.receiver.ReminderReciver;
import ir.obsanor.reminder.util.ReminderUtil;
import ir.obsanor.theme.utils.ThemeUtils;
import ir.obsanor.ui.customview.NDialogConfirm;
import ir.obsanor.utils.Preference;
import ir.obsanor.widget.persiandatepicker.util.PersianCalendar;

import java.util.ArrayList;

public class ReminderViewActivity extends NAppCompatActivity {

    /**
     * Set only from the "id" returned by the edit screen; it stays 0 while the reminder comes from
     * the intent.
     */
    private int reminderId = 0;
    private Views ui;
    private StructureReminder reminder;
    /**
     * Set after a successful edit so onBackPressed returns a result instead of a plain back.
     */
    private Boolean resultChanged = false;

    /**
     * finish() only schedules the close and this method returns normally, so callers that go on to
     * use reminder must check for null themselves, as bindReminder does.
     */
    private void checkReminderExists() {
        if (reminder == null) {
            NToster.showShortToast(getContext(), R.string.toast_reminder_not_found);
            finish();
        }
    }
    private void showDeleteConfirm() {
        checkReminderExists();
        new NDialogConfirm(getActivity())
                .setMessage(getString(R.string.dialog_confirm_delete_reminder_message))
                .setTitle(R.string.dialog_confirm_delete_reminder_title)
                .setTextColor(R.color.red500)
                .setCancelText(R.string.value_no)
                .setConfirmText(R.string.value_yes)
                .setCancelable(true)
                .setListener(new NDialogConfirm.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(Boolean result) {
                        if (result) {
                            // Seconds and milliseconds are cleared so the current time is compared
                            // with the alarm times below at minute precision.
                            PersianCalendar now = new PersianCalendar();
                            now.setTimeInMillis(System.currentTimeMillis());
                            now.set(PersianCalendar.SECOND, 0);
                            now.set(PersianCalendar.MILLISECOND, 0);
                            ReminderApiLocal api = new ReminderApiLocal(getActivity());
                            // With hasRemind 1 the alarms are matched by a data URI and a
                            // 4001-based request code; otherwise by the bare reminder id with no
                            // data.
                            if (reminder.getHasRemind() == 1) {
                                ArrayList<Integer> remindMinute = api.getRemindMinutes(reminder.getId());
                                if (remindMinute.size() > 0) {
                                    for (int i = 0; i < remindMinute.size(); i++) {
                                        int minute = remindMinute.get(i);
                                        // Converts the offset to milliseconds (15 minutes gives
                                        // 900000) before subtracting it from the next occurrence;
                                        // only alarms still in the future are cancelled.
                                        long millis = minute * 60 * 1000;
                                        long system = reminder.computeNextOccurrence() - millis;
                                        if (system > now.getTimeInMillis()) {
                                            // cancel finds the registered PendingIntent only when
                                            // the request code and the intent's component and data
                                            // match; extras are not compared, so the "id:minute"
                                            // data tells the offsets apart. For id 7 and minute 10
                                            // the code is 4001 + 7 + 10 × 11 = 4118 and the data
                                            // is "7:10".
                                            Intent intent = new Intent(getContext(), ReminderReciver.class);
                                            intent.putExtra("event", reminder.toJson());
                                            intent.setData(Uri.fromParts("reminder", reminder.getId() + ":" + minute, null));
                                            // The request code ReminderScheduler gave this offset's alarm
                                            int requestCode = 4001 + reminder.getId() + minute * (minute + 1);
                                            PendingIntent pending;
                                            // From Android 12 (S) a PendingIntent must state its
                                            // mutability, so the newer branch adds FLAG_MUTABLE.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                                pending = PendingIntent.getBroadcast(getContext(), requestCode, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                            } else {
                                                pending = PendingIntent.getBroadcast(getContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                            }
                                            AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                            alarm.cancel(pending);
                                        }
                                    }
                                } else {
                                    // Mode 1 with no stored offsets has a single alarm at the
                                    // occurrence, offset 0 in ReminderScheduler's request codes.
                                    Intent intent = new Intent(getContext(), ReminderReciver.class);
                                    intent.putExtra("event", reminder.toJson());
                                    intent.setData(Uri.fromParts("reminder", reminder.getId() + ":0", null));
                                    PendingIntent pending;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                        pending = PendingIntent.getBroadcast(getContext(), 4001 + reminder.getId(), intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                    } else {
                                        pending = PendingIntent.getBroadcast(getContext(), 4001 + reminder.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    }
                                    AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                    alarm.cancel(pending);
                                }
                                // The offsets are deleted only after the loop above has read them
                                // to cancel their alarms.
                                api.deleteRemind(reminder.getId());
                            } else {
                                // With no data URI, this intent matches only an alarm registered
                                // with the bare reminder id as its request code.
                                Intent intent = new Intent(getContext(), ReminderReciver.class);
                                intent.putExtra("event", reminder.toJson());
                                PendingIntent pending;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                    pending = PendingIntent.getBroadcast(getContext(), reminder.getId(), intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                                } else {
                                    pending = PendingIntent.getBroadcast(getContext(), reminder.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                }
                                AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                alarm.cancel(pending);
                            }
                            // The event row is removed on every confirmed delete, whichever branch
                            // cancelled its alarms.
                            api.deleteEvent(reminder.getId());
                            // The list is fetched only to log when it is empty.
                            ArrayList<StructureReminder> nextReminders = api.getReminders(true);
                            if (nextReminders == null || nextReminders.size() == 0) {
                                NLog.print("stopService RService");
                            }
                            api.close();
                            Intent intent = new Intent();
                            intent.putExtra("result", 1);
                            // -1 is RESULT_OK; the caller gets the same "result" 1 that
                            // onBackPressed sends after an edit.
                            setResult(-1, intent);
                            finish();
                        }
                    }
                })
                .show();
    }
    /**
     * Leaves reminder null when the extra is missing; bindReminder then shows the not-found toast.
     */
    private void readReminderFromIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("reminder")) {
            String reminderData = extras.getString("reminder");
            reminder = new StructureReminder(reminderData);
        }
    }
    /**
     * The reminder must be parsed before binding, and the click listeners read it later when
     * tapped.
     */
    private void loadReminder() {
        readReminderFromIntent();
        bindReminder();
        setClickListeners();
    }
    private void bindReminder() {
        checkReminderExists();
        if (reminder == null) {
            return;
        }
        actionBarSetTitle(getString(R.string.tab_bar_reminder));
        actionBarBackIconShow();
        ui.tvReminderTitle.setText(reminder.getTitle());
        // An empty or null description shows "---".
        String description = NHelperString.isNullOrEmpty(reminder.getDesc()) ? "---" : reminder.getDesc();
        ui.tvReminderDesc.setText(description);

        PersianCalendar startCal = new PersianCalendar(reminder.getStartTime());
        String startDate = startCal.getPersianDay() + " " + startCal.getPersianMonthName() + " " + startCal.getPersianYear();
        ui.tvReminderStartDate.setText(startDate);
        ui.tvReminderStartTime.setText(startCal.getTimeText());
        // A non-positive next occurrence blanks both next fields instead of formatting a calendar
        // from it.
        if (reminder.computeNextOccurrence() > 0) {
            PersianCalendar nextCal = new PersianCalendar(reminder.computeNextOccurrence());
            String nextDate = nextCal.getPersianDay() + " " + nextCal.getPersianMonthName() + " " + nextCal.getPersianYear();
            ui.tvReminderNextDate.setText(nextDate);
            ui.tvReminderNextTime.setText(nextCal.getTimeText());
        } else {
            ui.tvReminderNextDate.setText("");
            ui.tvReminderNextTime.setText("");
        }

        // Upcoming reminders get a check icon in the theme accent colour; others get a close icon
        // in grey.
        int statusIconRes = reminder.isUpcoming() ? R.drawable.outline_check_circle_24 : R.drawable.outline_close_circle_24;
        NHelperView.setImageRes(getContext(), ui.imgStatusIcon, statusIconRes);

        int  color = ThemeUtils.getThemeColor(getContext(),R.attr.colorAccent);
        int statusTint = reminder.isUpcoming() ? color
                : ContextCompat.getColor(getContext(), R.color.grey500);
        NHelperView.setImageTint(ui.imgStatusIcon, statusTint);

        // The part returned by extractId is stripped out of the rrule, and the rest goes to
        // getRepeatText.
        String formattedRepeatType = ReminderUtil.extractId(getContext(), reminder.getRrule());
        String repeatType = reminder.getRrule().replace(formattedRepeatType,"");
        String repeatText = ReminderUtil.getRepeatText(getContext(), repeatType);
        ui.tvReminderRepeat.setText(repeatText);

        // Colours 0 to 3 map to blue, green, red and yellow; any other value keeps the layout's
        // background.
        switch (reminder.getColor()) {
            case 0:
                ui.vwReminderColor.setBackgroundResource(R.drawable.reminder_color_blue);

                break;
            case 1:
                ui.vwReminderColor.setBackgroundResource(R.drawable.reminder_color_green);

                break;
            case 2:
                ui.vwReminderColor.setBackgroundResource(R.drawable.reminder_color_red);

                break;
            case 3:
                ui.vwReminderColor.setBackgroundResource(R.drawable.reminder_color_yellow);
                break;
        }
        // An unknown category leaves the category text as the layout set it.
        ReminderCategoryStructure category = ReminderCategoryStructure.findById(getContext(),reminder.getCategory());
        if (category != null) {
            ui.tvReminderCategory.setText(category.getTitle());
        }
        updateRemindList();
    }
    /**
     * Must run before bindReminder, which writes into these views.
     */
    private void initViews() {
        applyTheme();
        setContentView(R.layout.activity_reminder_view);
        setFullscreen(Preference.isFullScreen(getContext()));
        setKeepScreenOn(Preference.isScreenOn(getContext()));
        ui = new Views();
        ui.tvReminderTitle = findViewById(R.id.tv_reminder_title);
        ui.tvReminderDesc = findViewById(R.id.tv_reminder_desc);
        ui.vwReminderColor = findViewById(R.id.vw_reminder_color);
        ui.tvReminderCategory = findViewById(R.id.tv_reminder_category);
        ui.tvReminderStartTime = findViewById(R.id.tv_reminder_start_time);
        ui.tvReminderStartDate = findViewById(R.id.tv_reminder_start_date);
        ui.tvReminderNextTime = findViewById(R.id.tv_reminder_next_time);
        ui.tvReminderNextDate = findViewById(R.id.tv_reminder_next_date);
        ui.tvReminderRemind = findViewById(R.id.tv_reminder_remind);
        ui.tvReminderRepeat = findViewById(R.id.tv_reminder_repeat);
        ui.llEdit = findViewById(R.id.ll_edit);
        ui.llDelete = findViewById(R.id.ll_delete);
        ui.imgStatusIcon = findViewById(R.id.img_status_icon);
    }
    private void onDeleteClick(View v) {
        showDeleteConfirm();
    }

    /**
     * Request code 300 ties this launch to onActivityResult, which reloads the edited reminder.
     */
    private void onEditClick(View v) {
        Intent intent = new Intent(getActivity(), ReminderAddActivity.class);
        intent.putExtra("reminder", reminder.toJson());
        startActivityForResult(intent, 300);
    }

    /**
     * hasRemind 0, or a remind flag with no stored offsets, shows "---"; otherwise buildOffsetText
     * formats the offsets. The database handle is closed right after the read.
     */
    private void updateRemindList() {
        checkReminderExists();
        if (reminder.getHasRemind() == 0) {
            ui.tvReminderRemind.setText("---");
        } else {
            ReminderApiLocal api = new ReminderApiLocal(getActivity());
            ArrayList<Integer> remindList = api.getRemindMinutes(reminder.getId());
            api.close();
            NLog.print("remindList " + remindList.size());
            if (remindList.size() > 0) {
                String offsetText = ReminderUtil.buildOffsetText(getContext(), remindList);
                ui.tvReminderRemind.setText(offsetText);
            } else {
                ui.tvReminderRemind.setText("---");
            }
        }
    }
    private void setClickListeners() {
        checkReminderExists();
        ReminderViewActivity activity = this;
        ui.llDelete.setOnClickListener(v -> activity.onDeleteClick(v));
        ui.llEdit.setOnClickListener(v -> activity.onEditClick(v));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK (-1) reply carrying "result" 1 counts as a change. The reminder is then
        // reloaded from the database by the returned "id" rather than from the intent's JSON, and
        // every field is rebound.
        if (requestCode == 300) {
            if (resultCode == -1) {
                int result = data.getIntExtra("result", 0);
                if (result == 1) {
                    resultChanged = true;
                    int resultEventId = data.getIntExtra("id", 0);
                    reminderId = resultEventId;
                    ReminderApiLocal api = new ReminderApiLocal(getContext());
                    reminder = api.getReminder(reminderId);
                    api.close();
                    bindReminder();
                }
            }
        }
    }
    /**
     * After an edit, back finishes with the same RESULT_OK and "result" 1 that a delete returns.
     */
    @Override
    public void onBackPressed() {

        if(resultChanged){
            Intent intent = new Intent();
            intent.putExtra("result", 1);
            setResult(-1, intent);
            finish();
        }else{
            super.onBackPressed();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        loadReminder();
    }
    /**
     * Holds the views looked up in initViews.
     */
    private static class Views {
        TextView tvReminderTitle;
        TextView tvReminderDesc;
        TextView tvReminderStartTime;
        TextView tvReminderStartDate;
        TextView tvReminderNextTime;
        TextView tvReminderNextDate;
        TextView tvReminderCategory;
        TextView tvReminderRemind;
        TextView tvReminderRepeat;
        View vwReminderColor;
        LinearLayout llEdit;
        ImageView imgStatusIcon;
        LinearLayout llDelete;
    }
}
