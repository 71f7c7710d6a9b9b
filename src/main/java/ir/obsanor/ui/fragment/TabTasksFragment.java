package ir.obsanor.ui.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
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

/**
 * Tab with two collapsible reminder lists. listTwo is the primary list: it is filled from
 * getReminders(true), its adapter gets true, and it starts expanded. listOne uses false and starts
 * collapsed.
 */
public class TabTasksFragment extends Fragment {
    private static final String TAG = TabTasksFragment.class.getSimpleName();

    private View rootView;
    private RecyclerViewAdapterReminderList listTwoAdapter = null;
    private ArrayList<StructureReminder> listTwoReminders = new ArrayList();
    private ArrayList<StructureReminder> listOneReminders = new ArrayList();

    private ThemedAppCompatTextView toggleListOneButton, toggleListTwoButton;
    private RecyclerView listOneView, listTwoView;
    private ImageView imgAdd;
    private RecyclerViewAdapterReminderList listOneAdapter;
    private boolean listTwoVisible = true;
    private boolean listOneVisible = false;

    private LinearLayout llEmpty;
    private TextView tvEmpty;
    private TextView tvNotfound;
    private ImageView imgEmpty;

    private LinearLayout llLoading;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    public void K0() {
        super.K0();
        loadReminders();
    }

    @Override
    public void F0() {
        super.F0();
        NLog.print(TAG + " onPause()");
    }

    @Override
    public void u0() {
        super.u0();
        NLog.print(TAG + " onDestroy()");
    }

    @Override
    public View t0(final LayoutInflater lfInflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = lfInflater.inflate(R.layout.fragment_tasks_tab, container, false);
        findViews();
        setupLists();
        setupListeners();
        return rootView;
    }

    /**
     * Reloads both lists from the local store. The rows are copied into the existing ArrayLists
     * instead of replacing the fields, because each adapter holds the list instance it was given.
     * Clearing first keeps a reload from adding duplicates. An empty result leaves the list empty.
     */
    private void loadReminders() {
        if(!isAttached()) {
            return;
        }
        ReminderApiLocal reminderApiLocal = new ReminderApiLocal(m());

        // This local shadows the field; "this." refers to the field.
        ArrayList<StructureReminder> listOneReminders = reminderApiLocal.getReminders(false);
        this.listOneReminders.clear();
        if(!listOneReminders.isEmpty()) {
            this.listOneReminders.addAll(listOneReminders);
        }

        listOneAdapter.l();

        ArrayList<StructureReminder> reminders = reminderApiLocal.getReminders(true);
        // The store is closed right after the last query, and nothing reads from it after this.
        reminderApiLocal.close();

        listTwoReminders.clear();
        if(!reminders.isEmpty()) {
            listTwoReminders.addAll(reminders);
        }

        listTwoAdapter.l();
    }

    private void setupListeners() {
        imgAdd.setOnClickListener(view -> onAddClick(view));
        toggleListOneButton.setOnClickListener(view -> toggleListOne(view));
        toggleListTwoButton.setOnClickListener(view -> toggleListTwo(view));

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void a() {
                loadReminders();
                // Loading is synchronous, so the refresh indicator can be turned off as soon as it
                // returns.
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    private void toggleListOne(View view) {
        listOneVisible = !listOneVisible;
        listOneView.setVisibility(listOneVisible ? View.VISIBLE : View.GONE);
        // Expanded shows the up caret. Collapsed shows the down caret, or its mirrored form when
        // the language is right-to-left.
        final int customDrawable = listOneVisible ? R.drawable.ic_carret_up : (!LanguageManager.getInstance(q1()).isRtl() ? R.drawable.ic_carret_down : R.drawable.ic_carret_down_left);
        toggleListOneButton.setCustomDrawable(q1(), customDrawable, 2);
        toggleListOneButton.setDrawableTintColor(ThemeUtils.getThemeColor(q1(), R.attr.theme_color_primary));
    }

    private void onAddClick(View view) {
        NHelperApp.startActivityMaybeFinish(p1(), ReminderAddActivity.class, false);
    }

    private void toggleListTwo(View view) {
        listTwoVisible = !listTwoVisible;
        listTwoView.setVisibility(listTwoVisible ? View.VISIBLE : View.GONE);
        final int customDrawable = listTwoVisible ? R.drawable.ic_carret_up : (!LanguageManager.getInstance(q1()).isRtl() ? R.drawable.ic_carret_down : R.drawable.ic_carret_down_left);
        toggleListTwoButton.setCustomDrawable(q1(), customDrawable, 2);
        toggleListTwoButton.setDrawableTintColor(ThemeUtils.getThemeColor(q1(), R.attr.theme_color_primary));
    }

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

        // Only left-to-right sets the starting carets here. In right-to-left the buttons keep the
        // drawable they have until they are first toggled.
        if(!LanguageManager.getInstance(q1()).isRtl()) {
            //Toggle Lists
            toggleListOneButton.setCustomDrawable(q1(), R.drawable.ic_carret_down, 2);
            toggleListOneButton.setDrawableTintColor(ThemeUtils.getThemeColor(q1(), R.attr.theme_color_primary));
            toggleListTwoButton.setCustomDrawable(q1(), R.drawable.ic_carret_down, 2);
            toggleListTwoButton.setDrawableTintColor(ThemeUtils.getThemeColor(q1(), R.attr.theme_color_primary));
        }
    }

    /**
     * Cancels the alarms of a reminder, then deletes it from the store and from the shown list.
     * primaryList true means listTwo. position must be a valid index in that list, or get()
     * throws.
     */
    private void deleteReminder(int position, boolean primaryList) {
        final StructureReminder reminder = primaryList ? listTwoReminders.get(position) : listOneReminders.get(position);
        if(reminder == null) {
            return;
        }
        // The current time is cut to the whole minute, so 10:15:42 becomes 10:15:00. Only early
        // alarms later than that are cancelled.
        final PersianCalendar pCal = new PersianCalendar();
        pCal.setTimeInMillis(System.currentTimeMillis());
        pCal.set(Calendar.SECOND, 0);
        pCal.set(Calendar.MILLISECOND, 0);

        final ReminderApiLocal reminderApiLocal = new ReminderApiLocal(m());
        // Type 1 reminders may have early alarms, set some minutes before the reminder time. Other
        // types have one alarm under the reminder id.
        if(reminder.getType() == 1) {
            final ArrayList<Integer> beforeTimes = reminderApiLocal.getBeforeTimes(reminder.getId());
            if(beforeTimes.size() > 0) {
                AlarmManager am = null;
                int pIntentFlags = 0;
                // Cancel every early alarm that is still in the future
                for (int i = 0; i < beforeTimes.size(); i++) {
                    // A before time is in minutes. A reminder at 10:00 with a before time of 15
                    // gives 09:45, which is 900,000 ms earlier.
                    final long sMS = reminder.getTime() - (beforeTimes.get(i) * 60 * 1000);
                    if(sMS <= pCal.getTimeInMillis()) {
                        continue;
                    }
                    Intent _service = new Intent(s(), ReminderReciver.class);
                    _service.putExtra("event", reminder.serialize());
                    // AlarmManager.cancel only removes an alarm whose PendingIntent has the same
                    // request code and intent, so the code has to be rebuilt the same way. Id 7
                    // gives 1007 for index 0 and 2007 for index 1. Extras are not part of the
                    // match.
                    final int pIntentCode = reminder.getId() + ((i + 1) * 1000);

                    // From API 31, a PendingIntent must state whether it is mutable or the call
                    // throws.
                    if (Build.VERSION.SDK_INT >= 31) {
                        pIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;
                    } else {
                        pIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
                    }
                    final PendingIntent pendingIntent = PendingIntent.getBroadcast(s(), pIntentCode, _service, pIntentFlags);
                    am = (AlarmManager) q1().getSystemService(Context.ALARM_SERVICE);
                    am.cancel(pendingIntent);
                }

            } else {
                // A type 1 reminder with no early alarms has one alarm under its own id.
                final Intent _service = new Intent(s(), ReminderReciver.class);
                _service.putExtra("event", reminder.serialize());

                PendingIntent pIntent = null;
                if (Build.VERSION.SDK_INT >= 31) {
                    pIntent = PendingIntent.getBroadcast(s(), reminder.getId(), _service, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                } else {
                    pIntent = PendingIntent.getBroadcast(s(), reminder.getId(), _service, PendingIntent.FLAG_UPDATE_CURRENT);
                }

                final AlarmManager am = (AlarmManager) q1().getSystemService(Context.ALARM_SERVICE);
                am.cancel(pIntent);
            }

            // Before-time rows exist only for type 1, so only this branch deletes them.
            reminderApiLocal.deleteBeforeTimes(reminder.getId());
        } else {
            final Intent _service = new Intent(s(), ReminderReciver.class);
            _service.putExtra("event", reminder.serialize());

            PendingIntent pIntent = null;
            if (Build.VERSION.SDK_INT >= 31) {
                pIntent = PendingIntent.getBroadcast(s(), reminder.getId(), _service, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            } else {
                pIntent = PendingIntent.getBroadcast(s(), reminder.getId(), _service, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            final AlarmManager am = (AlarmManager) q1().getSystemService(Context.ALARM_SERVICE);
            am.cancel(pIntent);
        }

        reminderApiLocal.deleteReminder(reminder.getId());

        final ArrayList<StructureReminder> activeReminders = reminderApiLocal.getReminders(true);
        if(activeReminders == null || activeReminders.size() == 0) {
            NLog.print("stopService RService");
        }
        reminderApiLocal.close();

        // The backing list and its adapter are updated at the same position. The adapter holds
        // this same list instance.
        if(primaryList) {
            listTwoReminders.remove(position);
            listTwoAdapter.o(position);
        } else {
            listOneReminders.remove(position);
            listOneAdapter.o(position);
        }
    }

    /**
     * The reminder is deleted only after the user confirms. Cancelling or answering no leaves it
     * as it is.
     */
    private void confirmDeleteReminder(int position, boolean primaryList) {

        new NDialogConfirm(m()).setMessage(R(R.string.txt_confirm_delete_reminder)).setTitle(R.string.txt_confirm_delete).setColor(R.color.red).setPositiveText(R.string.txt_confirm_delete_yes).setNegativeText(R.string.txt_confirm_delete_no).setCancelable(true).setOnItemSelectedListener(new NDialogConfirm.OnItemSelectedListener() {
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
     * Both adapters share the same wiring, but each one indexes its own list. listOne callbacks
     * pass false and listTwo callbacks pass true, which matches the meaning of primaryList in
     * deleteReminder.
     */
    private void setupLists() {
        RecyclerViewAdapterReminderList.OnItemClickListener onItemClickListener = new RecyclerViewAdapterReminderList.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                final StructureReminder reminder = listOneReminders.get(i);
                Bundle extras = new Bundle();
                extras.putString("reminder", reminder.serialize());
                NHelperApp.startActivityWithExtras(p1(), ReminderViewActivity.class, extras, false);
            }

            @Override
            public void onDeleteClick(int i) {
                confirmDeleteReminder(i, false);
            }

            @Override
            public void onEditClick(int i) {
                final StructureReminder reminder = listOneReminders.get(i);
                Bundle extras = new Bundle();
                extras.putString("reminder", reminder.serialize());
                NHelperApp.startActivityWithExtras(p1(), ReminderAddActivity.class, extras, false);
            }
        };

        listOneAdapter = new RecyclerViewAdapterReminderList(s(), listOneReminders, onItemClickListener, false);
        final SpeedyLinearLayoutManager rvLayoutManager = new SpeedyLinearLayoutManager(s());
        listOneView.setLayoutManager(rvLayoutManager);
        listOneView.setAdapter(listOneAdapter);
        listOneView.getLayoutManager().C1(listOneReminders.size() - 1);

        onItemClickListener = new RecyclerViewAdapterReminderList.OnItemClickListener() {
            @Override
            public void onItemClick(int i) {
                final StructureReminder reminder = listTwoReminders.get(i);
                Bundle extras = new Bundle();
                extras.putString("reminder", reminder.serialize());
                NHelperApp.startActivityWithExtras(p1(), ReminderViewActivity.class, extras, false);
            }

            @Override
            public void onDeleteClick(int i) {
                confirmDeleteReminder(i, true);
            }

            @Override
            public void onEditClick(int i) {
                final StructureReminder reminder = listTwoReminders.get(i);
                Bundle extras = new Bundle();
                extras.putString("reminder", reminder.serialize());
                NHelperApp.startActivityWithExtras(p1(), ReminderAddActivity.class, extras, false);
            }
        };

        listTwoAdapter = new RecyclerViewAdapterReminderList(s(), listTwoReminders, onItemClickListener, true);
        final SpeedyLinearLayoutManager rvLayoutManager2 = new SpeedyLinearLayoutManager(s());
        listTwoView.setLayoutManager(rvLayoutManager2);
        listTwoView.setAdapter(listTwoAdapter);
        listTwoView.getLayoutManager().C1(listTwoReminders.size() - 1);
    }

    private boolean isAttached() {
        if(!FragmentUtils.isFragmentReady(this, p1())) {
            NLog.print(TAG + " not attached to context");
            return false;
        } else {
            return true;
        }
    }

}
