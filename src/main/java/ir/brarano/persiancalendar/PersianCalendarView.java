package ir.brarano.persiancalendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.brarano.persiancalendar.core.PersianCalendarHandler;
import ir.brarano.persiancalendar.core.models.PersianDate;
import ir.brarano.persiancalendar.core.models.TwelveMonthsYear;
import ir.obsanor.utils.CalendarUtils;

/**
 * The month grid of the Persian calendar: a header with the month's title and arrows to the
 * previous and next months, a row of week day initials from Saturday to Friday, and the days in
 * weeks. Today is marked (activated) and the chosen day ringed (selected). A tap chooses a day,
 * a long press reports it; both go to the listeners of getCalendar().
 */
public class PersianCalendarView extends LinearLayout {

    private final PersianCalendarHandler handler;
    private final TextView previousView;
    private final TextView titleView;
    private final TextView nextView;
    private final LinearLayout header;
    private final LinearLayout weeks;
    private PersianDate shownMonth;
    private PersianDate selected;
    private final GestureDetector swipes;

    public PersianCalendarView(Context context) {
        this(context, null);
    }

    public PersianCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Left to right as laid out: render() orders the rows for the direction mode itself.
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
        handler = new PersianCalendarHandler(context, this::render);

        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER_VERTICAL);
        previousView = headerText(0);
        titleView = headerText(1);
        nextView = headerText(0);
        previousView.setOnClickListener(v -> moveMonths(-1));
        nextView.setOnClickListener(v -> moveMonths(1));
        addView(header);

        weeks = new LinearLayout(context);
        weeks.setOrientation(VERTICAL);
        addView(weeks);

        selected = handler.getToday();
        shownMonth = new PersianDate(selected.getYear(), selected.getMonth(), 1);
        render();

        // A sideways swipe turns the month: toward the next month's side (left in right-to-left).
        swipes = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                if (down == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                moveMonths(velocityX > 0 != isRtl() ? 1 : -1);
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipes.onTouchEvent(event) || super.onInterceptTouchEvent(event);
    }

    private TextView headerText(float weight) {
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = dp(8);
        text.setPadding(pad, pad, pad, pad);
        text.setLayoutParams(new LayoutParams(weight == 0 ? LayoutParams.WRAP_CONTENT : 0,
                LayoutParams.WRAP_CONTENT, weight));
        return text;
    }

    public PersianCalendarHandler getCalendar() {
        return handler;
    }

    /**
     * Shows the month of a Persian date given as "year-month-day" (e.g. "1403-1-15"), chooses
     * that day and reports it as the new month.
     */
    public void goToDate(String date) {
        String[] parts = date.trim().split("-");
        PersianDate day = new PersianDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                Integer.parseInt(parts[2]));
        // Through the Julian day, so a day past the month's end lands on the next month.
        showDay(new PersianDate(day.toJdn()));
    }

    /**
     * The next (1) or previous (-1) month; its first day is chosen, or today in today's month.
     */
    private void moveMonths(int months) {
        int index = shownMonth.getYear() * 12 + shownMonth.getMonth() - 1 + months;
        PersianDate first = new PersianDate(Math.floorDiv(index, 12), Math.floorMod(index, 12) + 1, 1);
        PersianDate today = handler.getToday();
        boolean thisMonth = today.getYear() == first.getYear() && today.getMonth() == first.getMonth();
        showDay(thisMonth ? today : first);
    }

    private void showDay(PersianDate day) {
        selected = day;
        shownMonth = new PersianDate(day.getYear(), day.getMonth(), 1);
        render();
        if (handler.getOnMonthChangedListener() != null) {
            handler.getOnMonthChangedListener().onChanged(day);
        }
    }

    private void render() {
        // The handler's constructor runs before the views exist.
        if (weeks == null) {
            return;
        }
        // Rows are filled in reading order, from the right in right-to-left mode, whatever the
        // app's own layout direction is.
        boolean rtl = isRtl();
        header.removeAllViews();
        for (TextView text : rtl ? new TextView[]{nextView, titleView, previousView}
                : new TextView[]{previousView, titleView, nextView}) {
            header.addView(text);
        }
        previousView.setText(rtl ? "›" : "‹");
        nextView.setText(rtl ? "‹" : "›");
        titleView.setText(shownMonth.getMonthTitle());
        for (TextView text : new TextView[]{previousView, titleView, nextView}) {
            text.setTextColor(handler.getDayColor());
            text.setTypeface(handler.getTypeface());
        }

        weeks.removeAllViews();
        LinearLayout row = newRow();
        for (String name : CalendarUtils.getWeekDayNames()) {
            TextView cell = cell(row, name.substring(0, 1));
            cell.setTextColor(handler.getDayNameColor());
        }

        PersianDate today = handler.getToday();
        long firstJdn = shownMonth.toJdn();
        int column = TwelveMonthsYear.dayOfWeek(firstJdn);
        row = newRow();
        for (int i = 0; i < column; i++) {
            cell(row, "");
        }
        for (int day = 1; day <= shownMonth.getMonthLength(); day++) {
            if (column == 7) {
                row = newRow();
                column = 0;
            }
            PersianDate date = new PersianDate(shownMonth.getYear(), shownMonth.getMonth(), day);
            TextView cell = cell(row, String.valueOf(day));
            boolean offDay = column == 6 || handler.isEventsHighlighted() && handler.isHoliday(date);
            cell.setTextColor(offDay ? handler.getSecondaryColor() : handler.getDayColor());
            boolean isToday = firstJdn + day - 1 == today.toJdn();
            boolean isSelected = firstJdn + day - 1 == selected.toJdn();
            cell.setActivated(isToday);
            cell.setSelected(isSelected);
            if (isToday || isSelected) {
                GradientDrawable mark = new GradientDrawable();
                mark.setShape(GradientDrawable.OVAL);
                if (isToday) {
                    mark.setColor(handler.getHighlightColor());
                    cell.setTextColor(Color.WHITE);
                }
                if (isSelected) {
                    mark.setStroke(dp(2), handler.getHighlightColor());
                }
                cell.setBackground(mark);
            }
            cell.setTag(date);
            cell.setOnClickListener(this::onDayClick);
            cell.setOnLongClickListener(this::onDayLongClick);
            column++;
        }
        for (; column < 7; column++) {
            cell(row, "");
        }
    }

    private void onDayClick(View cell) {
        selected = (PersianDate) cell.getTag();
        render();
        if (handler.getOnDayClickedListener() != null) {
            handler.getOnDayClickedListener().onClick(selected);
        }
    }

    private boolean onDayLongClick(View cell) {
        if (handler.getOnDayLongClickedListener() != null) {
            handler.getOnDayLongClickedListener().onLongClick((PersianDate) cell.getTag());
        }
        return true;
    }

    private boolean isRtl() {
        return handler.getDirectionMode() == PersianCalendarHandler.DIRECTION_RTL;
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        weeks.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TextView cell(LinearLayout row, String text) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        cell.setTypeface(handler.getTypeface());
        int size = dp(40);
        cell.setMinHeight(size);
        row.addView(cell, isRtl() ? 0 : row.getChildCount(), new LayoutParams(0, size, 1));
        return cell;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
