/*
 * Lets the user style the prayer-times home-screen widget and previews the result live on a copy
 * of that widget in this screen. onCreate first looks up all views into the Ui holder.
 * loadSettings then reads the saved background color, transparency, text colors and digit style
 * from WidgetManager, fills the controls and the preview, and attaches the listeners last. Each
 * picker, slider or toggle changes the working fields and repaints the preview, but nothing is
 * stored until Save. Save writes all five values, returns the widget id when one was passed in,
 * asks every placed WidgetOwghat instance to refresh and closes. Cancel and back leave the stored
 * settings unchanged.
 */
package ir.obsanor.ui.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import info.bramevik.framework.activity.NAppCompatActivity;
import info.bramevik.framework.helper.NHelperDateUltimate;
import info.bramevik.framework.helper.NUtilities;
import info.bramevik.framework.view.NColorPickerDialog;

import ir.obsanor.R;
import ir.obsanor.data.api.preferences.WidgetManager;
import ir.obsanor.utils.ColorTransparentUtils;
import ir.obsanor.utils.MyPrayTime;
import ir.obsanor.utils.Preference;
import ir.obsanor.widget.WidgetOwghat;

import java.util.Calendar;

public class ConfigWidgetOwghatActivity extends NAppCompatActivity {

    /**
     * Working copies of the settings. widgetId stays 0 when the launching intent carries no
     * appWidgetId. The other fields hold the user's edits until onSaveClick writes them, and
     * bgTransparency is the seek bar's value, from 0 to 90.
     */
    private int widgetId = 0, bgColor, bgTransparency, textColor, textActiveColor ;
    private boolean showPersian;
    /**
     * Filled once in initViews. Every later method reads views through it and assumes it is
     * populated.
     */
    private Ui ui;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must come first, because loadSettings writes into the views that initViews
        // looked up through ui.
        initViews();
        loadSettings();
    }

    private void initViews() {

        // Called before setContentView, so any theme it sets applies when the layout inflates.
        applyTheme();

        setContentView(R.layout.activity_config_widget);

        setFullscreen(Preference.isFullScreen(getContext()));
        setKeepScreenOn(Preference.isScreenOn(getContext()));
        ui = new Ui();
        ui.imgActionBarBack = findViewById(R.id.img_action_bar_back);
        ui.txtBtnNegative = findViewById(R.id.txt_btn_negative);
        ui.txtBtnPositive = findViewById(R.id.txt_btn_positive);

        ui.llConfigWidgetBgColor = findViewById(R.id.ll_config_widget_bg_color);
        ui.vwConfigWidgetBgColorValue = findViewById(R.id.vw_config_widget_bg_color_value);

        ui.sbConfigWidgetBgTransparency = findViewById(R.id.sb_config_widget_bg_transparency);
        ui.tvConfigWidgetBgTransparency = findViewById(R.id.tv_config_widget_bg_transparency);

        ui.llConfigWidgetTextColorValue = findViewById(R.id.ll_config_widget_text_color);
        ui.vwConfigWidgetTextColorValue = findViewById(R.id.vw_config_widget_text_color_value);

        ui.llConfigWidgetTextActiveColorValue = findViewById(R.id.ll_config_widget_text_active_color);
        ui.vwConfigWidgetTextActiveColorValue = findViewById(R.id.vw_config_widget_text_active_color_value);

        ui.llConfigWidgetShowPersian = findViewById(R.id.ll_config_widget_perisan_number);
        ui.tvConfigWidgetShowPersian = findViewById(R.id.tv_config_widget_perisan_number);

        // From here on, the views belong to the preview copy of the widget inside this activity's
        // layout, not to a widget placed on the home screen.
        ui.llWidgetOwghat = findViewById(R.id.widget_owghat);
        ui.tvWidgetCurrentDate = findViewById(R.id.widget_current_date);

        ui.tvTimeMidnightTitle = findViewById(R.id.tv_midnight_title);
        ui.tvTimeMidnight = findViewById(R.id.tv_midnight_time);

        ui.tvTimeMaghribTitle = findViewById(R.id.tv_maghrib_title);
        ui.tvTimeMaghrib = findViewById(R.id.tv_maghrib_time);

        ui.tvTimeSunsetTitle = findViewById(R.id.tv_sunset_title);
        ui.tvTimeSunset = findViewById(R.id.tv_sunset_time);

        ui.tvTimeNoonTitle = findViewById(R.id.tv_noon_title);
        ui.tvTimeNoon = findViewById(R.id.tv_noon_time);

        ui.tvTimeSunriseTitle = findViewById(R.id.tv_sunrise_title);
        ui.tvTimeSunrise = findViewById(R.id.tv_sunrise_time);

        ui.tvTimeFajrTitle = findViewById(R.id.tv_fajr_title);
        ui.tvTimeFajr = findViewById(R.id.tv_fajr_time);

        ui.tvWidgetOwqhatRemainToNext = findViewById(R.id.widget_owghat_remain_to_next);

    }

    private void loadSettings() {
        // Falls back to 0 when no appWidgetId extra is present. onSaveClick sets a result only
        // when the id is positive.
        widgetId = getIntent().getIntExtra("appWidgetId", 0);
        bgColor = WidgetManager.getInstance(getContext()).getBgColor();
        bgTransparency = WidgetManager.getInstance(getContext()).getBgTransparency();
        textColor = WidgetManager.getInstance(getContext()).getTextColor();
        textActiveColor = WidgetManager.getInstance(getContext()).getActiveTextColor();
        showPersian = WidgetManager.getInstance(getContext()).isShowPersianNumber();

        // The seek bar value is used directly as the transparency percentage, from 0 to 90, and
        // the label shows the same number followed by a percent sign.
        ui.sbConfigWidgetBgTransparency.setMax(90);
        ui.sbConfigWidgetBgTransparency.incrementProgressBy(10);
        ui.sbConfigWidgetBgTransparency.setProgress(bgTransparency);
        ui.tvConfigWidgetBgTransparency.setText(bgTransparency + " %");

        ui.vwConfigWidgetBgColorValue.setBackgroundColor(bgColor);
        ui.vwConfigWidgetTextColorValue.setBackgroundColor(textColor);
        ui.vwConfigWidgetTextActiveColorValue.setBackgroundColor(textActiveColor);

        // The left compound drawable stands for a checkbox: the filled drawable when Persian
        // digits are on, the outlined one when they are off.
        ui.tvConfigWidgetShowPersian.setCompoundDrawablesWithIntrinsicBounds(
                showPersian ? R.drawable.ic_check_box_200_24dp : R.drawable.ic_check_box_outline_200_24dp,
                0, 0, 0);

        // setProgress above ran before the seek bar had a listener, so it triggered no handler.
        // setupListeners comes last so that filling in the initial values fires nothing.
        updatePrayerTimes();
        applyTextColors();
        setupListeners();
    }

    private void setupListeners() {
        ui.llConfigWidgetShowPersian.setOnClickListener(this::onShowPersianClick);

        // Picking a background color updates the swatch and the preview background, combining the
        // new color with the current transparency.
        ui.llConfigWidgetBgColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NColorPickerDialog colorDialog = new NColorPickerDialog(getContext(), bgColor, new NColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        bgColor = color;
                        ui.vwConfigWidgetBgColorValue.setBackgroundColor(bgColor);
                        // buildColor returns a color string, which Color.parseColor turns back
                        // into an int. parseColor throws IllegalArgumentException if that string
                        // is not a valid color.
                        ui.llWidgetOwghat.setBackgroundColor(Color.parseColor(ColorTransparentUtils.buildColor(bgColor, bgTransparency)));
                    }
                });
                colorDialog.show();
            }
        });

        ui.sbConfigWidgetBgTransparency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for both drags and programmatic changes, since fromUser is not checked, so
                // the label and the preview always follow the slider.
                bgTransparency = progress;
                ui.tvConfigWidgetBgTransparency.setText(bgTransparency + " %");
                ui.llWidgetOwghat.setBackgroundColor(Color.parseColor(ColorTransparentUtils.buildColor(bgColor, bgTransparency)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ui.llConfigWidgetTextColorValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens on the current text color. A chosen color changes only the
                // swatch and the preview until Save.
                NColorPickerDialog colorDialog = new NColorPickerDialog(getContext(), textColor, new NColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        ui.vwConfigWidgetTextColorValue.setBackgroundColor(color);
                        textColor = color;
                        applyTextColors();
                    }
                });
                colorDialog.show();
            }
        });

        ui.llConfigWidgetTextActiveColorValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same flow as the text color, but the active color is used only for the date line
                // of the preview.
                NColorPickerDialog colorDialog = new NColorPickerDialog(getContext(), textActiveColor, new NColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int color) {
                        ui.vwConfigWidgetTextActiveColorValue.setBackgroundColor(color);
                        textActiveColor = color;
                        applyTextColors();
                    }
                });
                colorDialog.show();
            }
        });


        ui.txtBtnNegative.setOnClickListener(this::onCancelClick);
        ui.txtBtnPositive.setOnClickListener(this::onSaveClick);
        ui.imgActionBarBack.setOnClickListener(this::onBackClick);
    }

    private void updatePrayerTimes() {
        // Rebuilds the date line and all six times for today's date, which is why togglePersian
        // calls it again after the digit style changes. The date is set before the try block. Any
        // failure while computing the times or the countdown is printed and swallowed, leaving the
        // text the time views already held.
        NHelperDateUltimate fa = new NHelperDateUltimate();
        ui.tvWidgetCurrentDate.setText(fa.getDateText());
        try {
            MyPrayTime pt = new MyPrayTime(getContext(), fa.getCurrentDate());
            // Computes the times before any getter is read.
            pt.updateTimes();

            // Digits are localized only for display. updateRemainingTime receives pt and parses
            // the getters' own text, not this converted text.
            ui.tvTimeFajr.setText(toLocalDigits(pt.getFajr()));
            ui.tvTimeSunrise.setText(toLocalDigits(pt.getSunrise()));
            ui.tvTimeNoon.setText(toLocalDigits(pt.getDhuhr()));
            ui.tvTimeSunset.setText(toLocalDigits(pt.getSunset()));
            ui.tvTimeMaghrib.setText(toLocalDigits(pt.getMaghrib()));
            ui.tvTimeMidnight.setText(toLocalDigits(pt.getMidnight()));

            updateRemainingTime(getContext(), pt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts minutes from the device clock to the first of today's times that has not passed yet.
     * The times are checked in the fixed order fajr, sunrise, dhuhr, sunset, maghrib, midnight,
     * and the code relies on that order. A difference of 0 counts as upcoming, so at exactly a
     * prayer time that prayer is still named. For example, at 13:10 with dhuhr 12:05 and sunset
     * 19:30, dhuhr gives -65 and sunset gives 380, so sunset is named with 6 hours and 20 minutes.
     */
    private void updateRemainingTime(Context context, MyPrayTime pt) {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);

        int minutes;
        String nextPrayerName;

        minutes = minutesUntil(hour, min, pt.getFajr());
        if (minutes >= 0) {
            nextPrayerName = context.getString(R.string.Namaz) + " " + context.getString(R.string.Al_Anw);
        } else {
            minutes = minutesUntil(hour, min, pt.getSunrise());
            if (minutes >= 0) {
                nextPrayerName = context.getString(R.string.Sun_Rise);
            } else {
                minutes = minutesUntil(hour, min, pt.getDhuhr());
                if (minutes >= 0) {
                    nextPrayerName = context.getString(R.string.Namaz) + " " + context.getString(R.string.Al_Duhr);
                } else {
                    minutes = minutesUntil(hour, min, pt.getSunset());
                    if (minutes >= 0) {
                        nextPrayerName = context.getString(R.string.Sun_Set);
                    } else {
                        minutes = minutesUntil(hour, min, pt.getMaghrib());
                        if (minutes >= 0) {
                            nextPrayerName = context.getString(R.string.Namaz) + " " + context.getString(R.string.Al_Asr);
                        } else {
                            minutes = minutesUntil(hour, min, pt.getMidnight());
                            if (minutes >= 0) {
                                nextPrayerName = context.getString(R.string.NamazIsha);
                            } else {
                                // All of today's times have passed: count to tomorrow's fajr
                                minutes = minutesUntil(hour, min, pt.getFajr()) + 24 * 60;
                                nextPrayerName = context.getString(R.string.Namaz) + " " + context.getString(R.string.Al_Anw);
                            }
                        }
                    }
                }
            }
        }

        // minutes is never negative here. Each branch accepts only values of 0 or more, and the
        // fallback adds 1440 to fajr minus a current time of at most 1439. For example, at 23:50
        // with fajr 4:30, 270 - 1430 + 1440 = 280, which is 4 hours and 40 minutes.
        int hRemaining = minutes / 60;
        int mRemaining = minutes % 60;

        // Builds the duration text: hours and minutes when both are non-zero, only hours when the
        // minutes are 0, only minutes when under an hour, and an empty string when minutes is
        // exactly 0.
        StringBuilder sb = new StringBuilder();
        if (hRemaining > 0) {
            sb.append(toLocalDigits(String.valueOf(hRemaining))).append(" ")
                    .append(context.getString(R.string.Hour));
            if (mRemaining > 0) {
                sb.append(" ").append(context.getString(R.string.And)).append(" ")
                        .append(toLocalDigits(String.valueOf(mRemaining))).append(" ")
                        .append(context.getString(R.string.Minute));
            }
        } else if (mRemaining > 0) {
            sb.append(toLocalDigits(String.valueOf(mRemaining))).append(" ")
                    .append(context.getString(R.string.Minute));
        }

        // Every occurrence of the words "time" and "namaz" in the template is replaced. Because
        // "time" is replaced first, a prayer name containing that word is left intact.
        ui.tvWidgetOwqhatRemainToNext.setText(context.getString(R.string.remain_to_next_prayer)
                .replace("time", sb.toString())
                .replace("namaz", nextPrayerName));
    }

    private void onShowPersianClick(View view) {
        togglePersian();
    }

    /**
     * Flips the digit style and redraws the checkbox and every time label, because those labels
     * were rendered with the old digits.
     */
    private void togglePersian() {
        showPersian = !showPersian;
        ui.tvConfigWidgetShowPersian.setCompoundDrawablesWithIntrinsicBounds(
                showPersian ? R.drawable.ic_check_box_200_24dp : R.drawable.ic_check_box_outline_200_24dp,
                0, 0, 0);
        updatePrayerTimes();
        applyTextColors();
    }

    /**
     * Converts only when Persian digits are enabled; otherwise the text is returned unchanged.
     */
    private String toLocalDigits(String text) {
        return showPersian ? NUtilities.toPersianDigits(text) : text;
    }

    /**
     * Splits the time text on ":" and returns the signed difference in minutes from the given
     * clock time; a negative value means the time has already passed today. For example, at 14:00,
     * "12:30" gives 750 - 840 = -90. Text without a colon, or with non-numeric parts, throws, and
     * updatePrayerTimes catches that.
     */
    private int minutesUntil(int curH, int curM, String prayerTime) {
        String[] parts = prayerTime.split(":");
        int h = Integer.parseInt(parts[0]);
        int m = Integer.parseInt(parts[1]);
        return (h * 60 + m) - (curH * 60 + curM);
    }

    /**
     * Repaints the whole preview from the current fields: the background from color plus
     * transparency, every time and title in textColor, and only the date line in textActiveColor.
     * Called after every color change and after the digit toggle.
     */
    private void applyTextColors() {
        ui.llWidgetOwghat.setBackgroundColor(Color.parseColor(ColorTransparentUtils.buildColor(bgColor, bgTransparency)));

        ui.tvTimeFajr.setTextColor(textColor);
        ui.tvTimeFajrTitle.setTextColor(textColor);

        ui.tvTimeSunrise.setTextColor(textColor);
        ui.tvTimeSunriseTitle.setTextColor(textColor);

        ui.tvTimeNoon.setTextColor(textColor);
        ui.tvTimeNoonTitle.setTextColor(textColor);

        ui.tvTimeSunset.setTextColor(textColor);
        ui.tvTimeSunsetTitle.setTextColor(textColor);

        ui.tvTimeMaghrib.setTextColor(textColor);
        ui.tvTimeMaghribTitle.setTextColor(textColor);

        ui.tvTimeMidnight.setTextColor(textColor);
        ui.tvTimeMidnightTitle.setTextColor(textColor);

        ui.tvWidgetOwqhatRemainToNext.setTextColor(textColor);

        ui.tvWidgetCurrentDate.setTextColor(textActiveColor);
    }

    private void onCancelClick(View view) {
        finish();
    }

    /**
     * None of these setters takes widgetId, so the values are not stored per widget.
     */
    private void onSaveClick(View view) {
        WidgetManager.getInstance(getContext()).setTextColor(textColor);
        WidgetManager.getInstance(getContext()).setActiveTextColor(textActiveColor);
        WidgetManager.getInstance(getContext()).setBgColor(bgColor);
        WidgetManager.getInstance(getContext()).setBgTransparency(bgTransparency);
        WidgetManager.getInstance(getContext()).setShowPersianNumber(showPersian);

        // A configuration activity is expected to return RESULT_OK with the widget id. Without a
        // positive id, no result is set here.
        if (widgetId > 0) {
            setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        }

        // Ask every placed widget of this provider to refresh
        Intent intent = new Intent(ConfigWidgetOwghatActivity.this, WidgetOwghat.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
        int[] ids = appWidgetManager.getAppWidgetIds(
                new ComponentName(getApplication(), WidgetOwghat.class));
        // The broadcast carries the ids of all placed instances, so each of them is included in
        // the refresh, not only the one being configured.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);

        sendBroadcast(intent);

        finish();

    }


    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Holds the view references for the settings controls and for the embedded widget preview. It
     * contains no logic.
     */
    private class Ui {
        ImageView imgActionBarBack;
        TextView txtBtnNegative;
        TextView txtBtnPositive;
        LinearLayout llConfigWidgetBgColor;
        View vwConfigWidgetBgColorValue;
        SeekBar sbConfigWidgetBgTransparency;
        TextView tvConfigWidgetBgTransparency;
        LinearLayout llConfigWidgetTextColorValue;
        View vwConfigWidgetTextColorValue;
        LinearLayout llConfigWidgetTextActiveColorValue;
        View vwConfigWidgetTextActiveColorValue;
        LinearLayout llConfigWidgetShowPersian;
        TextView tvConfigWidgetShowPersian;

        LinearLayout llWidgetOwghat;
        TextView tvWidgetCurrentDate;

        TextView tvTimeFajrTitle;
        TextView tvTimeFajr;

        TextView tvTimeSunriseTitle;
        TextView tvTimeSunrise;

        TextView tvTimeNoonTitle;
        TextView tvTimeNoon;

        TextView tvTimeSunsetTitle;
        TextView tvTimeSunset;

        TextView tvTimeMaghribTitle;
        TextView tvTimeMaghrib;

        TextView tvTimeMidnightTitle;
        TextView tvTimeMidnight;

        TextView tvWidgetOwqhatRemainToNext;
    }
}
