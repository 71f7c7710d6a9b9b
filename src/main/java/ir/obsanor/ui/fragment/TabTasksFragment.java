/*
 * Shows the user's reminders in two collapsible lists and lets the user add, view, edit or delete
 * entries. onCreateView finds the views, builds one adapter per list and wires the buttons. The
 * data is only read in loadReminders, which runs on every onResume and on swipe refresh and
 * refills both lists from ReminderApiLocal. List one holds getReminders(false) and starts hidden,
 * while list two holds getReminders(true) and starts shown. Deleting goes through a confirm
 * dialog, then cancels the reminder's pending alarms, removes its database rows and drops it from
 * its list.
 */
package ir.obsanor.ui.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import info.bramevik.framework.helper.NHelperApp;
import info.bramevik.framework.helper.NLog;

import ir.obsanor.R;
import ir.obsanor.data.api.preferences.LanguageManager;
import ir.obsanor.reminder.api.local.ReminderApiLocal;
import ir.obsanor.reminder.data.StructureReminder;
import ir.obsanor.reminder.receiver.ReminderReciver;
import ir.obsanor.reminder.ui.adapter.RecyclerViewAdapterReminderList;
import ir.obsanor.theme.ui.customView.ThemedAppCompatTextView;
import ir.obsanor.theme.utils.ThemeUtils;
import ir.obsanor.ui.activity.ReminderAddActivity;
import ir.obsanor.ui.activity.ReminderViewActivity;
import ir.obsanor.ui.adapters.SpeedyLinearLayoutManager;
import ir.obsanor.ui.customview.NDialogConfirm;
import ir.obsanor.utils.FragmentUtils;
import ir.obsanor.widget.persiandatepicker.util.PersianCalendar;

import java.util.ArrayList;
import java.util.Calendar;

public class TabTasksFragment extends Fragment {
    private static final String TAG = TabTasksFragment.class.getSimpleName();

    private View rootView;
    /**
     * Adapter for the list two data. It is created in setupLists and has to exist before
     * loadReminders runs.
     */
    private RecyclerViewAdapterReminderList listTwoAdapter = null;
    private ArrayList<StructureReminder> listTwoReminders = new ArrayList();
    private ArrayList<StructureReminder> listOneReminders = new ArrayList();

    private ThemedAppCompatTextView toggleListOneButton, toggleListTwoButton;
    private RecyclerView listOneView, listTwoView;
    private ImageView imgAdd;
    private RecyclerViewAdapterReminderList listOneAdapter;
    /**
     * Visibility state of the two lists. The toggles flip these flags, and findViews reads
     * listTwoVisible to pick the starting icon.
     */
    private boolean listTwoVisible = true;
    private boolean listOneVisible = false;

    private LinearLayout llEmpty;
    private TextView tvEmpty;
    private TextView tvNotfound;
    private ImageView imgEmpty;

    private LinearLayout llLoading;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here keeps both lists current after returning from the add, edit or view
        // screens.
        loadReminders();
    }

    @Override
    public void onPause() {
        super.onPause();
        NLog.print(TAG + " onPause()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NLog.print(TAG + " onDestroy()");
    }

    @Override
    public View onCreateView(final LayoutInflater lfInflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = lfInflater.inflate(R.layout.fragment_tasks_tab, container, false);
        findViews();
        setupLists();
        setupListeners();
        return rootView;
    }

    /**
     * Opens one ReminderApiLocal for both reads and closes it only after the second read.
     */
    private void loadReminders() {
        if(!isAttached()) {
            return;
        }
        ReminderApiLocal reminderApiLocal = new ReminderApiLocal(requireContext());

        // This local shadows the field of the same name, hence the this. prefix below.
        ArrayList<StructureReminder> listOneReminders = reminderApiLocal.getReminders(false);
        // The fields are refilled in place, not reassigned, so they remain the same objects handed
        // to the adapters in setupLists. The adapters are then told to redraw.
        this.listOneReminders.clear();
        if(!listOneReminders.isEmpty()) {
            this.listOneReminders.addAll(listOneReminders);
        }

        // Needs setupLists to have run first, otherwise the adapter is still null.
        listOneAdapter.notifyDataSetChanged();

        ArrayList<StructureReminder> reminders = reminderApiLocal.getReminders(true);
        reminderApiLocal.close();

        listTwoReminders.clear();
        if(!reminders.isEmpty()) {
            listTwoReminders.addAll(reminders);
        }

        listTwoAdapter.notifyDataSetChanged();
    }

    private void setupListeners() {
        imgAdd.setOnClickListener(view -> onAddClick(view));
        toggleListOneButton.setOnClickListener(view -> toggleListOne(view));
        toggleListTwoButton.setOnClickListener(view -> toggleListTwo(view));

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload is synchronous, so the refresh spinner can be stopped as soon as it
                // returns.
                loadReminders();
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Shows the list when it is hidden and hides it when it is shown. The caret points up while
     * the list is open and down while it is closed, using the left-leaning variant in
     * right-to-left languages.
     */
    private void toggleListOne(View view) {
        listOneVisible = !listOneVisible;
        listOneView.setVisibility(listOneVisible ? View.VISIBLE : View.GONE);
        final int customDrawable = listOneVisible ? R.drawable.ic_carret_up : (!LanguageManager.getInstance(requireContext()).isRtl() ? R.drawable.ic_carret_down : R.drawable.ic_carret_down_left);
        toggleListOneButton.setCustomDrawable(requireContext(), customDrawable, 2);
        toggleListOneButton.setDrawableTintColor(ThemeUtils.getThemeColor(requireContext(), R.attr.theme_color_primary));
    }

    private void onAddClick(View view) {
        NHelperApp.startActivityMaybeFinish(requireActivity(), ReminderAddActivity.class, false);
    }

    /**
     * Same steps as toggleListOne, applied to list two and its button.
     */
    private void toggleListTwo(View view) {
        listTwoVisible = !listTwoVisible;
        listTwoView.setVisibility(listTwoVisible ? View.VISIBLE : View.GONE);
        final int customDrawable = listTwoVisible ? R.drawable.ic_carret_up : (!LanguageManager.getInstance(requireContext()).isRtl() ? R.drawable.ic_carret_down : R.drawable.ic_carret_down_left);
        toggleListTwoButton.setCustomDrawable(requireContext(), customDrawable, 2);
        toggleListTwoButton.setDrawableTintColor(ThemeUtils.getThemeColor(requireContext(), R.attr.theme_color_primary));
    }

    /**
     * Runs from onCreateView before setupLists, which uses the RecyclerViews found here.
     */
    private void findViews() {
        if(!isAttached()) {
            return;
        }
        toggleListOneButton = rootView.findViewById(R.id.btnToggleListOne);
        toggleListTwoButton = rootView.findViewById(R.id.btnToggleListTwo);
        listOneView = rootView.findViewById(R.id.rvReminderList1);
        listTwoView = rootView.findViewById(R.id.rvReminderList2);
        imgAdd = rootView.findViewById(R.id.imgAdd);
        llEmpty = rootView.findViewById(R.id.llEmpty);
        tvEmpty = rootView.findViewById(R.id.tvEmpty);
        tvNotfound = rootView.findViewById(R.id.tvNotfound);
        imgEmpty = rootView.findViewById(R.id.imgEmpty);
        llLoading = rootView.findViewById(R.id.llLoading);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);

        // Only left-to-right layouts get their starting carets set here. List one starts closed,
        // so its caret points down, and list two follows listTwoVisible. In right-to-left
        // languages the icons stay as the layout defines them.
        if(!LanguageManager.getInstance(requireContext()).isRtl()) {
            //Toggle Lists
            toggleListOneButton.setCustomDrawable(requireContext(), R.drawable.ic_carret_down, 2);
            toggleListOneButton.setDrawableTintColor(ThemeUtils.getThemeColor(requireContext(), R.attr.theme_color_primary));
            toggleListTwoButton.setCustomDrawable(requireContext(), listTwoVisible ? R.drawable.ic_carret_up : R.drawable.ic_carret_down, 2);
            toggleListTwoButton.setDrawableTintColor(ThemeUtils.getThemeColor(requireContext(), R.attr.theme_color_primary));
        }
    }

    /**
     * primaryList true selects list two (getReminders(true)) and false selects list one, matching
     * the flags passed by the adapters' delete callbacks. Alarms are cancelled before any rows are
     * deleted, because the early-alarm offsets are read from the database.
     */
    private void deleteReminder(int position, boolean primaryList) {
        final StructureReminder reminder = primaryList ? listTwoReminders.get(position) : listOneReminders.get(position);
        if(reminder == null) {
            return;
        }
        // Current time cut down to the whole minute. Early alarms at or before it are skipped
        // because their time has already passed.
        final PersianCalendar pCal = new PersianCalendar();
        pCal.setTimeInMillis(System.currentTimeMillis());
        pCal.set(Calendar.SECOND, 0);
        pCal.set(Calendar.MILLISECOND, 0);

        final ReminderApiLocal reminderApiLocal = new ReminderApiLocal(requireContext());
        // A getHasRemind value of 1 means the alarms are keyed by id and minute offset. Any other
        // value uses a plain broadcast with the id as request code and no data URI.
        if(reminder.getHasRemind() == 1) {
            final ArrayList<Integer> beforeTimes = reminderApiLocal.getRemindMinutes(reminder.getId());
            if(beforeTimes.size() > 0) {
                AlarmManager am = null;
                int pIntentFlags = 0;
                // Cancel every early alarm that is still in the future
                for (int i = 0; i < beforeTimes.size(); i++) {
                    // Trigger time of this early alarm: an offset of 15 minutes puts it 900000 ms
                    // before the next occurrence.
                    final long sMS = reminder.computeNextOccurrence() - (beforeTimes.get(i) * 60 * 1000);
                    if(sMS <= pCal.getTimeInMillis()) {
                        continue;
                    }
                    Intent _service = new Intent(getContext(), ReminderReciver.class);
                    _service.putExtra("event", reminder.toJson());
                    // The data URI takes part in intent matching, so each offset needs its own
                    // id:minutes URI to reach the right alarm.
                    _service.setData(Uri.fromParts("reminder", reminder.getId() + ":" + beforeTimes.get(i), null));
                    // AlarmManager.cancel only removes an alarm whose PendingIntent has the same
                    // request code and intent, so the code is rebuilt as ReminderScheduler builds
                    // it: id 7 with 10 minutes gives 4001 + 7 + 110 = 4118. Extras are not part of
                    // the match.
                    final int pIntentCode = 4001 + reminder.getId() + beforeTimes.get(i) * (beforeTimes.get(i) + 1);

                    // From Android 12 every PendingIntent must state its mutability, so
                    // FLAG_MUTABLE is added on those versions.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        pIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
                    } else {
                        pIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
                    }
                    final PendingIntent pendingIntent = PendingIntent.getBroadcast(getContext(), pIntentCode, _service, pIntentFlags);
                    am = (AlarmManager) requireContext().getSystemService(Context.ALARM_SERVICE);
                    am.cancel(pendingIntent);
                }

            } else {
                // A type 1 reminder with no early alarms has one alarm at the occurrence, offset 0.
                final Intent _service = new Intent(getContext(), ReminderReciver.class);
                _service.putExtra("event", reminder.toJson());
                _service.setData(Uri.fromParts("reminder", reminder.getId() + ":0", null));

                PendingIntent pIntent = null;
                // Request code 4001 + id is what the offset formula gives for 0 minutes, paired
                // here with the data URI id:0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pIntent = PendingIntent.getBroadcast(getContext(), 4001 + reminder.getId(), _service, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                } else {
                    pIntent = PendingIntent.getBroadcast(getContext(), 4001 + reminder.getId(), _service, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                final AlarmManager am = (AlarmManager) requireContext().getSystemService(Context.ALARM_SERVICE);
                am.cancel(pIntent);
            }

            // The remind rows are removed only after their offsets were read above.
            reminderApiLocal.deleteRemind(reminder.getId());
        } else {
            final Intent _service = new Intent(getContext(), ReminderReciver.class);
            _service.putExtra("event", reminder.toJson());

            PendingIntent pIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pIntent = PendingIntent.getBroadcast(getContext(), reminder.getId(), _service, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                pIntent = PendingIntent.getBroadcast(getContext(), reminder.getId(), _service, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            final AlarmManager am = (AlarmManager) requireContext().getSystemService(Context.ALARM_SERVICE);
            am.cancel(pIntent);
        }

        // The event row is deleted whichever branch ran above.
        reminderApiLocal.deleteEvent(reminder.getId());

        // This check only logs when no reminders of the getReminders(true) kind remain.
        final ArrayList<StructureReminder> activeReminders = reminderApiLocal.getReminders(true);
        if(activeReminders == null || activeReminders.size() == 0) {
            NLog.print("stopService RService");
        }
        reminderApiLocal.close();

        // The list is updated after the database. position must still point at the same entry as
        // when the dialog was opened.
        if(primaryList) {
            listTwoReminders.remove(position);
            listTwoAdapter.notifyItemRemoved(position);
        } else {
            listOneReminders.remove(position);
            listOneAdapter.notifyItemRemoved(position);
        }
    }

    /**
     * Deletes only when the user confirms. Any other answer leaves the reminder, its alarms and
     * the lists as they are.
     */
    private void confirmDeleteReminder(int position, boolean primaryList) {

        new NDialogConfirm(requireActivity()).setMessage(getString(R.string.txt_confirm_delete_reminder)).setTitle(R.string.txt_confirm_delete).setTextColor(R.color.red).setConfirmText(R.string.txt_confirm_delete_yes).setCancelText(R.string.txt_confirm_delete_no).setCancelable(true).setListener(new NDialogConfirm.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(Boolean confirmed) {
                        if(confirmed) {
                            deleteReminder(position, primaryList);
                        }
                    }
                })
                .show();
    }

    /**
     * Builds one adapter per list, each with its own click listener. Each listener indexes its own
     * list, and the delete callbacks pass false for list one and true for list two.
     */
    private void setupLists() {
        RecyclerViewAdapterReminderList.OnItemClickListener onItemClickListener = new RecyclerViewAdapterReminderList.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                final StructureReminder reminder = listOneReminders.get(i);
                Bundle extras = new Bundle();
                extras.putString("reminder", reminder.toJson());
                NHelperApp.startActivityWithExtras(requireActivity(), ReminderViewActivity.class, extras, false);
            }

            @Override
            public void onItemDelete(int i) {
                confirmDeleteReminder(i, false);
            }

            @Override
            public void onItemEdit(int i) {
                final StructureReminder reminder = listOneReminders.get(i);
                Bundle extras = new Bundle();
                extras.putString("reminder", reminder.toJson());
                NHelperApp.startActivityWithExtras(requireActivity(), ReminderAddActivity.class, extras, false);
            }
        };

        // The last argument matches the list: false for list one here, true for list two below.
        listOneAdapter = new RecyclerViewAdapterReminderList(getContext(), listOneReminders, onItemClickListener, false);
        final SpeedyLinearLayoutManager rvLayoutManager = new SpeedyLinearLayoutManager(getContext());
        listOneView.setLayoutManager(rvLayoutManager);
        listOneView.setAdapter(listOneAdapter);
        // Scrolls to the last entry. When the view is created for the first time the list is still
        // empty here, since loadReminders only runs later in onResume.
        listOneView.getLayoutManager().scrollToPosition(listOneReminders.size() - 1);

        // The same variable is reused for list two's listener, while list one's adapter keeps the
        // listener it was given.
        onItemClickListener = new RecyclerViewAdapterReminderList.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                final StructureReminder reminder = listTwoReminders.get(i);
                Bundle extras = new Bundle();
                extras.putString("reminder", reminder.toJson());
                NHelperApp.startActivityWithExtras(requireActivity(), ReminderViewActivity.class, extras, false);
            }

            @Override
            public void onItemDelete(int i) {
                confirmDeleteReminder(i, true);
            }

            @Override
            public void onItemEdit(int i) {
                final StructureReminder reminder = listTwoReminders.get(i);
                Bundle extras = new Bundle();
                extras.putString("reminder", reminder.toJson());
                NHelperApp.startActivityWithExtras(requireActivity(), ReminderAddActivity.class, extras, false);
            }
        };

        listTwoAdapter = new RecyclerViewAdapterReminderList(getContext(), listTwoReminders, onItemClickListener, true);
        final SpeedyLinearLayoutManager rvLayoutManager2 = new SpeedyLinearLayoutManager(getContext());
        listTwoView.setLayoutManager(rvLayoutManager2);
        listTwoView.setAdapter(listTwoAdapter);
        listTwoView.getLayoutManager().scrollToPosition(listTwoReminders.size() - 1);
    }

    /**
     * Wraps FragmentUtils.isFragmentReady and logs when it fails.
     */
    private boolean isAttached() {
        if(!FragmentUtils.isFragmentReady(this, requireActivity())) {
            NLog.print(TAG + " not attached to context");
            return false;
        } else {
            return true;
        }
    }

}
