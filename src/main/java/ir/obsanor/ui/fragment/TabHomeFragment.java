/*
 * Builds the home tab: a Persian calendar with Persian, Islamic and Gregorian date texts, a grid
 * of user-chosen shortcuts, and optional cards for prayer times, day events and a weekday image,
 * plus two ad banners and a popup. onCreateView finds the views, builds the shortcut adapter and
 * click wiring, and then calls refreshAll, which onResume calls again so that preference changes
 * made elsewhere show up on return. The shortcut list is shared state: the picker, the remove
 * dialog and reloadShortcuts all change it, pad it to four entries, save it as a comma-joined id
 * string and then tell the adapter. Calendar callbacks and card menus route back into the same
 * update methods, and most of them first check isFragmentReady.
 */
package ir.obsanor.ui.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import info.bramevik.framework.helper.NHelperApp;
import info.bramevik.framework.helper.NHelperDateUltimate;
import info.bramevik.framework.helper.NHelperNetwork;
import info.bramevik.framework.helper.NHelperString;
import info.bramevik.framework.helper.NHelperTextSize;
import info.bramevik.framework.helper.NHelperTypeface;
import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.helper.NToster;

import ir.brarano.persiancalendar.PersianCalendarView;
import ir.brarano.persiancalendar.core.PersianCalendarHandler;
import ir.brarano.persiancalendar.core.models.CivilDate;
import ir.brarano.persiancalendar.core.models.IslamicDate;
import ir.brarano.persiancalendar.core.models.PersianDate;
import ir.brarano.persiancalendar.helpers.DateConverter;
import ir.meltefen.Meltefen;
import ir.meltefen.MeltefenListener;
import ir.meltefen.RecyclerViewBanner;
import ir.obsanor.azan.AzanAlertScheduler;
import ir.obsanor.azan.AzanScheduler;
import ir.obsanor.data.api.preferences.AccountExpireManager;
import ir.obsanor.data.api.preferences.LanguageManager;
import ir.obsanor.data.api.preferences.TokenManager;
import ir.obsanor.data.model.ToolsModel;
import ir.obsanor.theme.ui.customView.ThemedAppCompatImageView;
import ir.obsanor.theme.ui.customView.ThemedAppCompatTextView;
import ir.obsanor.theme.utils.ThemeUtils;
import ir.obsanor.ui.activity.ConfigActivity;
import ir.obsanor.ui.activity.LiveActivity;
import ir.obsanor.ui.activity.ReminderAddActivity;
import ir.obsanor.ui.adapters.RecyclerViewAdapterHomeShortcut;
import ir.obsanor.ui.customview.DialogAyatolkorsi;
import ir.obsanor.ui.customview.DialogCalendar;
import ir.obsanor.ui.customview.NDialogError;
import ir.obsanor.ui.customview.NDialogSelectOptions;
import ir.obsanor.ui.customview.PopupSelectOptions;
import ir.obsanor.utils.FragmentUtils;
import ir.obsanor.utils.MyPrayTime;
import ir.obsanor.utils.Preference;
import ir.obsanor.utils.Utills;
import ir.obsanor.utils.device.NeoId;
import ir.obsanor.utils.handlers.BraranoHandler;

import java.util.ArrayList;
import java.util.List;

public class TabHomeFragment extends Fragment {

    private static final String TAG = "TabHomeFragment";

    private View rootView;

    /**
     * Null until setupCalendar runs; updateDateTexts, updateEvents and updateEventsVisibility read
     * it, so they must not run before the first setupCalendar.
     */
    private PersianCalendarHandler calendarHandler;
    /**
     * Shortcuts in display order, the same list passed to the adapter; after every change the code
     * calls notifyDataSetChanged. Entries with id 0 are empty slots that open the picker.
     */
    private ArrayList shortcutTools = new ArrayList();
    private RecyclerViewAdapterHomeShortcut shortcutAdapter;

    private RecyclerView shortcutsRecycler;
    private PersianCalendarView calendarView;

    private ConstraintLayout constraintLayout;

    private MaterialCardView zekrCard;
    private ThemedAppCompatImageView zekrDayImage;
    private ImageView imgZekrDayMore;

    private ThemedAppCompatTextView persianDateText;
    private ThemedAppCompatTextView gregorianDateText;
    private ThemedAppCompatTextView dayNumberText;
    private ThemedAppCompatTextView weekdayText;
    private ThemedAppCompatTextView islamicDateText;

    private MaterialCardView eventsCard;
    private ImageView imgEventMore;
    private TextView tvEvents;

    private MaterialCardView owghatCard;
    private ImageView imgOwghatMore;
    private TextView tvCurrentLocation;

    private ThemedAppCompatTextView prayerTime1Text;
    private ThemedAppCompatTextView prayerTime2Text;
    private ThemedAppCompatTextView prayerTime3Text;
    private ThemedAppCompatTextView prayerTime4Text;
    private ThemedAppCompatTextView prayerTime5Text;
    private ThemedAppCompatTextView prayerTime6Text;
    private ThemedAppCompatTextView prayerTime7Text;
    private ThemedAppCompatTextView prayerTime8Text;

    /**
     * Both banners are hidden as soon as loading starts and become visible only when the ad
     * callback returns a non-empty list.
     */
    private RecyclerViewBanner topBanner;
    private RecyclerViewBanner bottomBanner;

    /**
     * refreshAll re-reads the preferences, the selected shortcuts and today's date, so settings
     * changed on another screen or a day rollover show up when the tab returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        NLog.logError(TAG + " onResume()");

        refreshAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        NLog.logError(TAG + " onPause()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NLog.logError(TAG + " onDestroy()");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The view lookups, the adapter set-up and refreshAll all need rootView, so inflation
        // comes first.
        rootView = inflater.inflate(2131558502, container, false);

        // Order matters: bindViews fills the fields that the other steps use, and setupShortcuts
        // creates shortcutAdapter, which reloadShortcuts inside refreshAll calls
        // notifyDataSetChanged on.
        bindViews();
        setupShortcuts();
        bindClickListeners();
        handleGotoDateArgument();

        refreshAll();

        loadTopBanner();
        loadBottomBanner();
        showMeltefen();

        return rootView;
    }

    private void bindViews() {
        shortcutsRecycler = rootView.findViewById(2131362543);
        calendarView = rootView.findViewById(2131361922);

        constraintLayout = rootView.findViewById(2131361940);
        zekrCard = rootView.findViewById(2131361978);

        zekrDayImage = rootView.findViewById(2131362241);
        imgZekrDayMore = rootView.findViewById(2131362242);

        persianDateText = rootView.findViewById(2131362761);
        gregorianDateText = rootView.findViewById(2131362760);
        dayNumberText = rootView.findViewById(2131362758);
        weekdayText = rootView.findViewById(2131362759);
        islamicDateText = rootView.findViewById(2131362757);

        eventsCard = rootView.findViewById(2131361969);
        imgEventMore = rootView.findViewById(2131362172);
        tvEvents = rootView.findViewById(2131362804);

        owghatCard = rootView.findViewById(2131361974);
        imgOwghatMore = rootView.findViewById(2131362206);
        tvCurrentLocation = rootView.findViewById(2131362762);

        prayerTime1Text = rootView.findViewById(2131362763);
        prayerTime2Text = rootView.findViewById(2131362764);
        prayerTime3Text = rootView.findViewById(2131362765);
        prayerTime4Text = rootView.findViewById(2131362766);
        prayerTime5Text = rootView.findViewById(2131362767);
        prayerTime6Text = rootView.findViewById(2131362768);
        prayerTime7Text = rootView.findViewById(2131362769);
        prayerTime8Text = rootView.findViewById(2131362770);

        topBanner = rootView.findViewById(2131362537);
        bottomBanner = rootView.findViewById(2131362538);
    }

    /**
     * Wraps the shared FragmentUtils check and logs when it fails; callers return early on false,
     * so nothing touches requireContext or requireActivity on a detached fragment.
     */
    private boolean isFragmentReady() {
        if(!FragmentUtils.isFragmentReady(this, getActivity())) {
            NLog.logError(TAG + " not attached to context");
            return false;
        }
        return true;
    }

    private void bindClickListeners() {
        // Only the Islamic and Gregorian texts take long clicks; the other three date texts open
        // the date picker dialog on a normal click.
        islamicDateText.setOnLongClickListener(this::onIslamicDateLongClick);
        gregorianDateText.setOnLongClickListener(this::onGregorianDateLongClick);
        dayNumberText.setOnClickListener(this::onDayNumberClick);
        weekdayText.setOnClickListener(this::onWeekdayClick);
        persianDateText.setOnClickListener(this::onPersianDateClick);
    }

    /**
     * setupCalendar runs before updateEventsVisibility because the events card reads today's date
     * from calendarHandler, which setupCalendar assigns.
     */
    private void refreshAll() {
        if(!isFragmentReady()) return;

        reloadShortcuts();
        setupCalendar();
        updatePrayerTimes();
        updateEventsVisibility();
        updateZekrDay();
    }

    private void setupShortcuts() {
        // A tap hands the ToolsModel at that position to onShortcutClicked, and a long press asks
        // whether to remove that slot.
        shortcutAdapter = new RecyclerViewAdapterHomeShortcut(
                requireActivity(),
                shortcutTools,
                new RecyclerViewAdapterHomeShortcut.OnItemClickListener() {
                    @Override public void onItemClick(int position) {
                        ToolsModel tool = (ToolsModel) shortcutTools.get(position);
                        onShortcutClicked(tool, position);
                    }
                    @Override public void onItemLongClick(int position) {
                        confirmRemoveShortcut(position);
                    }
                }
        );

        // Four columns, matching the four entries that fillShortcutPlaceholders pads the list to,
        // so the first row is always full.
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), 4);
        shortcutsRecycler.setLayoutManager(layoutManager);
        shortcutsRecycler.setAdapter(shortcutAdapter);
    }

    /**
     * All three texts are built from the same string resource by replacing the words day, month
     * and year, so the template must contain those words. The Islamic and Gregorian texts are
     * cleared first so that a failing conversion does not leave the previous date showing.
     */
    private void updateDateTexts(PersianDate date) {
        if(!isFragmentReady()) return;

        islamicDateText.setText("");
        gregorianDateText.setText("");

        // Persian
        String dateText = getString(2131886316)
                .replace("day ", "")
                .replace("month", calendarHandler.getMonthName(date))
                .replace("year", String.valueOf(date.getYear()));

        // The Persian text drops the day word together with its trailing space because
        // dayNumberText already shows the day of month on its own. The month name comes from
        // calendarHandler and the weekday from the date itself.
        persianDateText.setText(dateText);
        weekdayText.setText(date.getDayOfWeekName());
        dayNumberText.setText(String.valueOf(date.getDayOfMonth()));

        // Islamic
        IslamicDate islamicDate = DateConverter.toIslamicDate(requireContext(), date);
        NLog.print(islamicDate.getDayOfMonth() + " " + islamicDate.getMonthName() + " " + islamicDate.getYear());

        // Replacements run in the order day, month, year, so a number put in for the day is never
        // matched again by a later replacement.
        String islamicText = getString(2131886316)
                .replace("day", String.valueOf(islamicDate.getDayOfMonth()))
                .replace("month", islamicDate.getMonthName())
                .replace("year", String.valueOf(islamicDate.getYear()));

        islamicDateText.setText(islamicText);

        // Gregorian
        CivilDate gregorian = new CivilDate(date.toJdn());
        // The Gregorian date is built from the Persian date's Julian day number, so both refer to
        // the same day without a separate conversion table here.
        String gregorianText = getString(2131886316)
                .replace("day", String.valueOf(gregorian.getDayOfMonth()))
                .replace("month", gregorian.getMonthName())
                .replace("year", String.valueOf(gregorian.getYear()));

        gregorianDateText.setText(gregorianText);
    }

    /**
     * Each call fetches the handler again, shows today's date and events, and re-registers the
     * listeners, colours, font and direction. refreshAll calls it from both onCreateView and
     * onResume, so the calendar jumps back to today on each return.
     */
    private void setupCalendar() {
        NLog.print("setCalendar ");
        if(!isFragmentReady()) return;

        calendarHandler = calendarView.getCalendar();

        PersianDate date = calendarHandler.getToday();
        updateDateTexts(date);
        updateEventsVisibility();
        updateEvents(date);

        calendarHandler.setOnDayClickedListener(this::onCalendarDayClicked);
        // The long-click lambda captures today's date from this call as the first argument, and
        // showReminderDialog uses it as the lower bound for reminder dates.
        calendarHandler.setOnDayLongClickedListener(date2 -> onDayClicked(date, date2));
        calendarHandler.setOnMonthChangedListener(this::onMonthChanged);

        // Colours come from theme attributes at runtime, so the calendar follows the current app
        // theme.
        calendarHandler.setHighlightColor(ThemeUtils.getThemeColor(requireContext(), 2130968836));
        calendarHandler.setDayColor(ThemeUtils.getThemeColor(requireContext(), 2130968845));
        calendarHandler.setDayNameColor(ThemeUtils.getThemeColor(requireContext(), 2130968845));
        calendarHandler.setSecondaryColor(ThemeUtils.getThemeColor(requireContext(), 2130968868));

        String fontPath = LanguageManager.getInstance(requireContext()).isRtl()
                ? "fonts/iransans_fa.ttf"
                : "fonts/roboto.ttf";

        calendarHandler.setTypeface(NHelperTypeface.getTypeface(requireContext(), fontPath));
        calendarHandler.setEventsHighlighted(false);
        // RTL languages get direction mode 0 and the others get 2, matching the font choice above,
        // which is also made from isRtl.
        calendarHandler.setDirectionMode(LanguageManager.getInstance(requireContext()).isRtl() ? 0 : 2);
    }

    /**
     * A tapped day updates the date texts and the event list for that day without changing
     * anything else.
     */
    private void onCalendarDayClicked(PersianDate date) {
        NLog.print("setOnDayClickedListener " + date.toString());

        updateDateTexts(date);
        updateEvents(date);
    }

    /**
     * selectedDate is the day that was today when setupCalendar ran, and selectedDate2 is the day
     * that was long-pressed.
     */
    private void onDayClicked(PersianDate selectedDate, PersianDate selectedDate2) {
        NLog.print("setOnDayClickedListener " + selectedDate2.toString());
        showReminderDialog(selectedDate, selectedDate2);
    }

    /**
     * On a month change the texts and events follow the date the calendar reports for the new
     * month.
     */
    private void onMonthChanged(PersianDate date) {
        NLog.print("setOnMonthChangedListener " + date.toString());

        updateDateTexts(date);
        updateEvents(date);
    }

    /**
     * Shows or hides the prayer-time card from a preference. When it is shown, the times are
     * worked out again on every refresh and the more-menu listener is attached.
     */
    private void updatePrayerTimes() {
        if(!isFragmentReady()) return;

        if(Preference.isShowOwghatHome(requireContext())) {
            owghatCard.setVisibility(View.VISIBLE);

            imgOwghatMore.setOnClickListener(this::onOwghatMoreClick);

            // Any failure while computing or formatting the times is only printed; the card stays
            // visible with whatever the eight slots last held.
            try {
                MyPrayTime myPrayTime = new MyPrayTime(requireContext(), "");
                myPrayTime.updateTimes();

                // The eight slots are filled in a fixed order: fajr, sunrise, dhuhr, asr, sunset,
                // maghrib, isha, midnight.
                prayerTime1Text.setText(myPrayTime.getFajr());
                prayerTime2Text.setText(myPrayTime.getSunrise());
                prayerTime3Text.setText(myPrayTime.getDhuhr());
                prayerTime4Text.setText(myPrayTime.getAsr());
                prayerTime5Text.setText(myPrayTime.getSunset());
                prayerTime6Text.setText(myPrayTime.getMaghrib());
                prayerTime7Text.setText(myPrayTime.getIsha());
                prayerTime8Text.setText(myPrayTime.getMidnight());

                // The location line shows the time zone reported by MyPrayTime.
                tvCurrentLocation.setText(myPrayTime.getTimeZone());

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            owghatCard.setVisibility(View.GONE);
        }
    }

    /**
     * When the preference is on, the card shows today's events; a later tap on a calendar day
     * replaces them through updateEvents.
     */
    private void updateEventsVisibility() {
        if(!isFragmentReady()) return;

        if(Preference.isShowEventsHome(requireContext())) {
            eventsCard.setVisibility(View.VISIBLE);

            updateEvents(calendarHandler.getToday());

            imgEventMore.setOnClickListener(this::onEventMoreClick);
        } else {
            eventsCard.setVisibility(View.GONE);
        }
    }

    /**
     * The text is cleared first, so a day with no events, or an event list that builds to null,
     * shows an empty card instead of the previous day's events.
     */
    private void updateEvents(PersianDate date) {
        if(!isFragmentReady()) return;

        tvEvents.setText("");

        if(Preference.isShowEventsHome(requireContext())) {
            List events = calendarHandler.getEvents(date);
            Spannable spannable = Utills.buildEventsSpannable(requireContext(), events);
            if(spannable != null)
                tvEvents.setText(spannable);
        }
    }

    /**
     * Picks a weekday image by matching the first three letters of the lower-cased weekday name.
     * If the name matches none of the seven prefixes, the image keeps whatever it showed before.
     */
    private void updateZekrDay() {
        if(!isFragmentReady()) return;

        if (Preference.isShowZekrDayHome(requireContext())) {
            String weekday = new NHelperDateUltimate().getDayOfWeekName().toLowerCase();

            if (weekday.startsWith("sat")) {
                zekrDayImage.setImageResource(2131231465);
            } else if (weekday.startsWith("sun")) {
                zekrDayImage.setImageResource(2131231466);
            } else if (weekday.startsWith("mon")) {
                zekrDayImage.setImageResource(2131231464);
            } else if (weekday.startsWith("tue")) {
                zekrDayImage.setImageResource(2131231468);
            } else if (weekday.startsWith("wed")) {
                zekrDayImage.setImageResource(2131231469);
            } else if (weekday.startsWith("thu")) {
                zekrDayImage.setImageResource(2131231467);
            } else if (weekday.startsWith("fri")) {
                zekrDayImage.setImageResource(2131231463);
            }

            imgZekrDayMore.setOnClickListener(this::onZekrMoreClick);

            // Tapping the image opens tool 4 through BraranoHandler, while the more icon opens the
            // hide menu.
            final BraranoHandler handler = new BraranoHandler(requireActivity());
            zekrDayImage.setOnClickListener(v ->
                    handler.openTool(4));

            zekrCard.setVisibility(View.VISIBLE);
        } else {
            zekrCard.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the list from the saved selection and then pads it, so the grid always has at least
     * four cells. With two saved tools, for example, the list becomes two tools plus two empty
     * entries.
     */
    private void reloadShortcuts() {
        shortcutTools.clear();
        shortcutTools.addAll(ToolsModel.getSelectedTools(requireContext()));
        fillShortcutPlaceholders();
        shortcutAdapter.notifyDataSetChanged();
    }

    /**
     * Only pads up to four and never trims, so five or more selected tools are left as they are.
     */
    private void fillShortcutPlaceholders() {
        if(shortcutTools.size() >= 4) {
            return;
        }

        for(int i = shortcutTools.size(); i < 4; i++) {
            shortcutTools.add(ToolsModel.createEmpty());
        }
    }

    /**
     * Lists every available tool in a bottom sheet; picking one appends it after the real
     * shortcuts, saves the list and refreshes the grid.
     */
    private void showShortcutPicker() {
        if(!isFragmentReady()) return;

        ArrayList availableTools = new ArrayList(ToolsModel.getAvailableTools(requireContext()));

        ArrayList structureItems = new ArrayList();
        // Tools whose icon id is zero or negative get no drawable, so the row shows only its
        // title.
        for(ToolsModel tool : (ArrayList<ToolsModel>) availableTools) {
            structureItems.add(
                    new NDialogSelectOptions.StructureItems(
                            tool.title,
                            tool.icon > 0 ? ContextCompat.getDrawable(requireContext(), tool.icon) : null
                    )
            );
        }

        new NDialogSelectOptions(requireActivity())
                .setMessage(getString(2131887140))
                .setItems(structureItems)
                .setCancelable(true)
                .setDismissOnSelect(true)
                .setShowIcons(true)
                .setBottomSheet(true)
                .setIconSize(26)
                .setSelectedIndex(0)
                .setTextColor(2131101008)
                .setTextSize(NHelperTextSize.getDimensionOr(requireContext(), 2131166076, 16))
                .setColorValue(2131099997)
                .setOnItemSelectedListener(new NDialogSelectOptions.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int selectedIndex) {
                        // A tool whose id is already among the shortcuts is ignored and nothing is
                        // saved, so each id appears at most once.
                        for(Object item : shortcutTools) {
                            ToolsModel tool = (ToolsModel) item;
                            if(((ToolsModel) availableTools.get(selectedIndex)).id == tool.id) {
                                return;
                            }
                        }

                        // Remove trailing empty items
                        for(int i = shortcutTools.size() - 1; i >= 0; i--) {
                            ToolsModel item = (ToolsModel) shortcutTools.get(i);
                            if(item.id == 0) {
                                shortcutTools.remove(i);
                            }
                            else {
                                break;
                            }
                        }

                        // Example: the list [tool 3, empty, empty, empty] with tool 7 picked
                        // becomes [tool 3] after the trim, then [tool 3, tool 7], and after
                        // padding [tool 3, tool 7, empty, empty]. The saved string is ",3,7".
                        shortcutTools.add(availableTools.get(selectedIndex));
                        fillShortcutPlaceholders();
                        saveShortcuts();

                        shortcutAdapter.notifyDataSetChanged();
                    }
                })
                .show();
    }

    /**
     * Asks for confirmation before removing the slot that was long-pressed; an empty slot can be
     * removed as well, and padding puts it back.
     */
    private void confirmRemoveShortcut(int position) {
        if(!isFragmentReady()) return;

        if(position > shortcutTools.size()) return;

        new NDialogError(getActivity())
                .setMessage(2131887146)
                .setTitle(2131887147)
                .setAnimationRes(2131820550)
                .setCancelable(true)
                .setListener(new NDialogError.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(Boolean result) {
                        if(result) {
                            // saveShortcuts runs before the padding, but it skips ids of zero or
                            // less anyway, so the placeholders never reach the preference.
                            shortcutTools.remove(position);
                            saveShortcuts();
                            fillShortcutPlaceholders();
                            shortcutAdapter.notifyDataSetChanged();
                        }
                    }
                })
                .show();
    }

    /**
     * Decides in order: an empty slot opens the picker, a tool with an activity class starts that
     * activity, and only then do the numeric ids below choose the action.
     */
    private void onShortcutClicked(ToolsModel tool, int position) {
        if(!isFragmentReady()) return;

        int toolId = tool.id;
        if(toolId == 0) {
            showShortcutPicker();
            return;
        }

        if(tool.activity != null) {
            NHelperApp.startActivityMaybeFinish(requireActivity(), tool.activity, false);
            return;
        }

        if (toolId == 8) {
            showAyatolkorsiDialog();
        } else if (toolId == 1 || toolId == 2 || toolId == 5) {
            final BraranoHandler handler = new BraranoHandler(requireActivity());
            switch (tool.id) {
                // Ids 1 and 2 pass the same number to openTool, while id 5 passes 3.
                case 1: handler.openTool(1); break;
                case 2: handler.openTool(2); break;
                case 5: handler.openTool(3); break;
            }
        } else if (toolId == 6) {
            // Ids 6 and 16 both open LiveActivity and differ only in the URL extra.
            Bundle bundle = new Bundle();
            bundle.putString("URL", "https://live.calendar-app.example");
            NHelperApp.startActivityWithExtras(requireActivity(), LiveActivity.class, bundle, false);
        } else if (toolId == 16) {
            Bundle bundle = new Bundle();
            bundle.putString("URL", "https://shop.calendar-app.example");
            NHelperApp.startActivityWithExtras(requireActivity(), LiveActivity.class, bundle, false);
        } else if (toolId == 17) {
            showCalendarDialog();
        }
    }

    /**
     * Joins the ids of real shortcuts, skipping ids of zero or less, with a comma before each one.
     * For example, tools 3 and 7 plus two empty slots store ",3,7", and a list with only empty
     * slots stores an empty string.
     */
    private void saveShortcuts() {
        if(!isFragmentReady()) return;

        StringBuilder result = new StringBuilder();
        for(ToolsModel tool : (ArrayList<ToolsModel>) shortcutTools) {
            if(tool.id > 0) {
                result.append(",");
                result.append(tool.id);
            }
        }

        Preference.setHomePageShortcut(requireContext(), result.toString());
        NLog.print("saveShortcut() " + result.toString());
    }

    /**
     * Runs on a long press of a calendar day. It returns without a dialog when no day was passed
     * or when that day's Julian day number is lower than the captured today, so reminders can only
     * be offered for today or later.
     */
    private void showReminderDialog(PersianDate selectedDate, PersianDate selectedDate2) {
        if(!isFragmentReady()) return;

        if (selectedDate2 == null) {
            return;
        }

        if (selectedDate2.toJdn() < selectedDate.toJdn()) {
            return;
        }

        try {
            new NDialogError(getActivity())
                    .setMessage(2131887061)
                    .setTitle(2131887062)
                    .setAnimationRes(2131820551)
                    .setCancelable(true)
                    .setListener(new NDialogError.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(Boolean result) {
                            if (result) {
                                Bundle bundle = new Bundle();
                                // The due date is year-month-day without zero padding, so month 7
                                // day 5 of 1403 becomes "1403-7-5".
                                bundle.putString(
                                        "dateDue",
                                        selectedDate2.getYear() + "-" +
                                                selectedDate2.getMonth() + "-" +
                                                selectedDate2.getDayOfMonth()
                                );

                                NHelperApp.startActivityWithExtras(
                                        requireActivity(),
                                        ReminderAddActivity.class,
                                        bundle,
                                        false
                                );
                            }
                        }
                    })
                    .show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The date chosen in the dialog is passed as a string to calendarView.goToDate through
     * onDialogDateSelected.
     */
    private void showCalendarDialog() {
        if(!isFragmentReady()) return;

        new DialogCalendar(requireActivity())
                .setOnItemSelectedListener(selectedDate -> {
                    onDialogDateSelected(selectedDate);
                }).show();

    }

    /**
     * The zekr and events popups each hold one entry, index 0, which hides that card for good
     * through its preference.
     */
    private void showZekrPopup() {
        if(!isFragmentReady()) return;

        ArrayList items = new ArrayList();
        items.add(new PopupSelectOptions.StructureItems(
                getString(2131886328), null));

        new PopupSelectOptions(requireContext(), imgZekrDayMore)
                .setItems(items)
                .setListener(this::onZekrMenuSelected)
                .show();
    }

    // Events
    private void showEventPopup() {
        if(!isFragmentReady()) return;

        ArrayList items = new ArrayList();
        items.add(new PopupSelectOptions.StructureItems(
                getString(2131886328), null));

        new PopupSelectOptions(requireContext(), imgEventMore)
                .setItems(items)
                .setListener(this::onEventMenuSelected)
                .show();
    }

    // Prayer Times
    private void showOwghatPopup() {
        if(!isFragmentReady()) return;

        // The prayer-time popup holds two entries: index 0 hides the card, and index 1 opens the
        // configuration screen.
        ArrayList items = new ArrayList();
        items.add(new PopupSelectOptions.StructureItems(
                getString(2131886328), null));
        items.add(new PopupSelectOptions.StructureItems(
                getString(2131887134), null));

        new PopupSelectOptions(requireContext(), imgOwghatMore)
                .setItems(items)
                .setListener(this::onOwghatMenuSelected)
                .show();
    }

    /**
     * The dialog's result callback does nothing, so closing it leaves the home screen unchanged.
     */
    private void showAyatolkorsiDialog() {
        if(!isFragmentReady()) return;

        new DialogAyatolkorsi(requireActivity())
                .setOnResultListener(new DialogAyatolkorsi.OnResultListener() {
                    @Override public void onResult() {
                    }
                })
                .show();
    }

    /**
     * Opens the date picker at creation when the fragment was started with a gotoDate argument set
     * to true; with no arguments or false, nothing happens.
     */
    private void handleGotoDateArgument() {
        Bundle args = getArguments();

        if (args != null) {
            boolean goToDate = args.getBoolean("gotoDate");
            if (goToDate) {
                showCalendarDialog();
            }
        }
    }

    /**
     * Loads ads only when the device is online. The banner is hidden first and is shown only if
     * the callback returns a non-empty list, so an error or an empty result leaves it hidden.
     */
    private void loadTopBanner() {
        if(!NHelperNetwork.isConnected(requireActivity())) return;
        if(!isFragmentReady()) return;

        topBanner.setVisibility(View.GONE);

        // ads only for guests or expired accounts
        if (NHelperString.isNullOrEmpty(TokenManager.getInstance(requireContext()).getToken())
                || AccountExpireManager.getInstance(requireContext()).isExpired()) {
            // Each request carries the device id from NeoId and enables the ad library's logging
            // only when NLog is enabled.
            new Meltefen(requireContext(), new NeoId(requireContext()).getId(false))
                    .setEnabled(NLog.enabled)
                    .setShowDelete(true)
                    .setListener(new MeltefenListener() {
                        @Override
                        public void onError(String error) {
                            NLog.print("Error TYPE_BANNER_A " + error);
                            topBanner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess(ArrayList items) {
                            if (items == null || items.isEmpty()) {
                                topBanner.setVisibility(View.GONE);
                            } else {
                                topBanner.setBanners(items);
                                topBanner.setVisibility(View.VISIBLE);
                            }
                        }
                    }).loadAds(1, 1);
        }
    }

    private void loadBottomBanner() {
        if(!NHelperNetwork.isConnected(requireActivity())) return;
        if(!isFragmentReady()) return;

        bottomBanner.setVisibility(View.GONE);

        // ads only for guests or expired accounts
        if (NHelperString.isNullOrEmpty(TokenManager.getInstance(requireContext()).getToken())
                || AccountExpireManager.getInstance(requireContext()).isExpired()) {
            // Same flow as the top banner, but with the delete control turned off and different
            // arguments to loadAds.
            new Meltefen(requireContext(), new NeoId(requireContext()).getId(false))
                    .setEnabled(NLog.enabled)
                    .setShowDelete(false)
                    .setListener(new MeltefenListener() {
                        @Override
                        public void onError(String error) {
                            NLog.print("Error TYPE_BANNER_B " + error);
                            bottomBanner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onSuccess(ArrayList items) {
                            if (items == null || items.isEmpty()) {
                                bottomBanner.setVisibility(View.GONE);
                            } else {
                                bottomBanner.setBanners(items);
                                bottomBanner.setVisibility(View.VISIBLE);
                            }
                        }
                    }).loadAds(2, 3);
        }
    }

    /**
     * Asks the ad library to show its popup over the activity whenever the device is online,
     * without the account check that the banners use.
     */
    private void showMeltefen() {
        if(!NHelperNetwork.isConnected(requireActivity())) return;
        if(!isFragmentReady()) return;

        new Meltefen(requireContext(), new NeoId(requireContext()).getId(false))
        .setEnabled(NLog.enabled)
        .showPopup(requireActivity());
    }



    /**
     * Schedules a test azan only when logging is enabled, and returns false so the long press is
     * reported as not consumed.
     */
    private boolean onIslamicDateLongClick(View view) {
        NLog.print("tvCurrentDateArabic");

        if (NLog.enabled) {
            new AzanScheduler(getContext()).scheduleTestAzan(1);
            NToster.showErrorToast(getContext(), "Azan Scheduler start");
        }
        return false;
    }

    /**
     * Same debug hook as the Islamic date, but it schedules a test alert through
     * AzanAlertScheduler.
     */
    private boolean onGregorianDateLongClick(View view) {
        NLog.print("tvCurrentDateEnglish");

        if (NLog.enabled) {
            new AzanAlertScheduler(getContext()).scheduleTestAlert(2);
            NToster.showErrorToast(getContext(), "Azan Alert Scheduler start");
        }
        return false;
    }

    private void onDayNumberClick(View view) {
        showCalendarDialog();
    }

    private void onWeekdayClick(View view) {
        showCalendarDialog();
    }

    private void onPersianDateClick(View view) {
        showCalendarDialog();
    }

    private void onZekrMoreClick(View view) {
        showZekrPopup();
    }

    private void onEventMoreClick(View view) {
        showEventPopup();
    }

    private void onOwghatMoreClick(View view) {
        showOwghatPopup();
    }

    /**
     * Moves the calendar to the chosen date; the calendar's month-change callback can then refresh
     * the texts.
     */
    private void onDialogDateSelected(String date) {
        NLog.print("dialogCalender " + date);
        calendarView.goToDate(date);
    }

    /**
     * Hiding is stored in the preference, so refreshAll keeps the card hidden on later visits
     * until the setting is turned back on.
     */
    private void onZekrMenuSelected(int index) {
        if (index == 0) {
            Preference.setShowZekrDayHome(requireContext(), false);
            zekrCard.setVisibility(View.GONE);
        }
    }

    private void onEventMenuSelected(int index) {
        if (index == 0) {
            Preference.setShowEventsHome(requireContext(), false);
            eventsCard.setVisibility(View.GONE);
        }
    }

    private void onOwghatMenuSelected(int index) {
        if (index == 0) {
            Preference.setShowOwghatHome(requireContext(), false);
            owghatCard.setVisibility(View.GONE);

        } else if (index == 1) {
            // Opens ConfigActivity with a position extra of 2.
            Bundle bundle = new Bundle();
            bundle.putInt("position", 2);

            NHelperApp.startActivityWithExtras(requireActivity(), ConfigActivity.class, bundle, false);
        }
    }
}
