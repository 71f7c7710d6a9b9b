/*
 * Holds the widget's appearance settings in preferences: active and normal text colours,
 * background colour, background transparency and whether numbers are shown as Persian digits. When
 * nothing is stored, the colour getters fall back to resource colours, transparency to 50 and the
 * digit flag to true. Setters write values unchanged, with no range checks. The single instance is
 * built with double-checked locking and keeps the application Context.
 */
package ir.obsanor.data.api.preferences;

import android.content.Context;

import info.bramevik.framework.helper.NHelperPreference;

import ir.obsanor.R;

public class WidgetManager {

    private static volatile WidgetManager instance = null;
    private final Context context;

    private WidgetManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static WidgetManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WidgetManager.class) {
                if (instance == null) {
                    instance = new WidgetManager(context);
                }
            }
        }
        return instance;
    }

    public int getActiveTextColor() {
        // The active text colour has the same default resource as getTextColor, so both return the
        // same colour until one of them is set.
        int bgColorActiveDefault = context.getResources().getColor(R.color.c_header_text);
        int bgColorActive = NHelperPreference.getInt(context, "WidgetActiveTextColor", bgColorActiveDefault);
        if (bgColorActive == -1) {
            bgColorActive = bgColorActiveDefault;
        }
        return bgColorActive;
    }

    public int getBgColor() {
        int textColorDefault = context.getResources().getColor(R.color.color_bg);
        int textColor = NHelperPreference.getInt(context, "WidgetBgColor", textColorDefault);
        // As in the other colour getters, a stored -1 counts as unset and the resource colour is
        // returned.
        if (textColor == -1) {
            return textColorDefault;
        }
        return textColor;
    }

    public int getBgTransparency() {
        // The value is returned as stored, without clamping; the default 50 applies only when no
        // value exists.
        return NHelperPreference.getInt(context, "WidgetBgTransparency", 50);
    }

    public int getTextColor() {
        int textColorDefault = context.getResources().getColor(R.color.c_header_text);
        int textColor = NHelperPreference.getInt(context, "WidgetTextColor", textColorDefault);
        if (textColor == -1) {
            textColor = textColorDefault;
        }
        return textColor;
    }

    public boolean isShowPersianNumber() {
        return NHelperPreference.getBoolean(context, "WidgetShowPersianNumber", true);
    }

    public void setActiveTextColor(int color) {
        NHelperPreference.putInt(context, "WidgetActiveTextColor", color);
    }

    public void setBgColor(int color) {
        NHelperPreference.putInt(context, "WidgetBgColor", color);
    }

    public void setBgTransparency(int transparency) {
        NHelperPreference.putInt(context, "WidgetBgTransparency", transparency);
    }

    public void setShowPersianNumber(Boolean show) {
        NHelperPreference.putBoolean(context, "WidgetShowPersianNumber", show);
    }

    public void setTextColor(int color) {
        NHelperPreference.putInt(context, "WidgetTextColor", color);
    }
}
