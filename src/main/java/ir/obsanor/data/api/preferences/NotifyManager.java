/*
 * Reads and writes the calendar notification's display settings, each under its own preference
 * key: background and text colours, font file, text size and whether the notification is shown.
 * When nothing is stored, the getters return defaults: colours from app resources, the font
 * "iransans_fa.ttf", size 18 and showing set to true. A single instance, created with
 * double-checked locking, keeps the application Context.
 */
package ir.obsanor.data.api.preferences;

import android.content.Context;

import info.bramevik.framework.helper.NHelperPreference;

import ir.obsanor.R;

public class NotifyManager {

    private static volatile NotifyManager instance = null;
    private final Context context;
    private NotifyManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static NotifyManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NotifyManager.class) {
                if (instance == null) {
                    instance = new NotifyManager(context);
                }
            }
        }
        return instance;
    }

    public int getBgColor() {
        int bgColorDefault = context.getResources().getColor(R.color.color_bg);
        int bgColor = NHelperPreference.getInt(context, "CalendarNotifyBgColor", bgColorDefault);
        // A stored -1 is also replaced by the resource default, so writing -1 through setBgColor
        // brings back the default colour.
        if (bgColor == -1) {
            bgColor = bgColorDefault;
        }
        return bgColor;

    }

    public String getFontType() {
        return NHelperPreference.getString(context, "CalendarNotifyFontType", "iransans_fa.ttf");
    }

    public boolean isShowNotification() {
        return NHelperPreference.getBoolean(context, "CalendarShowNotification", true);
    }

    public int getTextColor() {
        int textColorDefault = context.getResources().getColor(R.color.c_header_text);
        int textColor = NHelperPreference.getInt(context, "CalendarNotifyTextColor", textColorDefault);
        // Same -1 rule as getBgColor, here falling back to the header text colour resource.
        if (textColor == -1) {
            textColor = textColorDefault;
        }
        return textColor;
    }

    public int getTextSize() {
        // Values above 36 are capped when read, so a stored 40 returns 36. There is no lower
        // bound, and setTextSize stores any value unchanged.
        int textSize = NHelperPreference.getInt(context, "CalendarNotifyTextSize", 18);
        if (textSize > 36) {
            textSize = 36;
        }
        return textSize;
    }

    public void setBgColor(int bgColor) {
        NHelperPreference.putInt(context, "CalendarNotifyBgColor", bgColor);
    }

    public void setFontType(String fontType) {
        NHelperPreference.putString(context, "CalendarNotifyFontType", fontType);
    }

    public void setShowNotification(Boolean xShowNotify) {
        NHelperPreference.putBoolean(context, "CalendarShowNotification", xShowNotify);
    }

    public void setTextColor(int textColor) {
        NHelperPreference.putInt(context, "CalendarNotifyTextColor", textColor);
    }

    public void setTextSize(int textSize) {
        NHelperPreference.putInt(context, "CalendarNotifyTextSize", textSize);
    }

}
