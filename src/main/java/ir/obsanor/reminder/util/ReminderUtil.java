/*
 * Turns stored reminder settings into display text and picker items. Minute offsets appear in
 * three forms that share one order: seven on/off flags, a list of minute values, or seven checkbox
 * items. Index 0 to 6 stands for 0, 10, 30, 60, 120, 1440 and 10080 minutes, and each index has
 * the same string resource in buildOffsetText and buildOffsetItems. getRepeatText reads a repeat
 * rule by substring search for its FREQ=, DAYS=, COUNT= and UNTIL= parts and joins the frequency,
 * weekday and end texts with " - ".
 */
package ir.obsanor.reminder.util;

import android.content.Context;

import info.bramevik.framework.helper.NHelperString;
import info.bramevik.framework.helper.NLog;

import ir.obsanor.ui.customview.NDialogSelectCheckBox;
import ir.obsanor.widget.persiandatepicker.util.PersianCalendar;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All members are static, and because the class is abstract it cannot be instantiated.
 */
public abstract class ReminderUtil {


    /**
     * Appends the label when code occurs anywhere in days and puts ", " before every label except
     * the first. The order of the calls, not the order inside days, fixes the order of the labels.
     */
    private static void appendIfContains(Context context, StringBuilder sb, String days, String code, int resId) {
        if (days.contains(code)) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(context.getString(resId));
        }
    }

    /**
     * Returns the whole text of the first match, or an empty string if there is none; for
     * "A;ID=42;B" the result is ";ID=42".
     */
    public static String extractId(Context context, String text) {
        Pattern pattern = Pattern.compile(";ID=([^;]+)");
        Matcher matcher = pattern.matcher(text);
        if (matcher.find())
            return matcher.group(0);
        return "";
    }





    /**
     * Each element must be an Integer, and a null element throws on unboxing. Values without a
     * case add no label; ", " goes only between labels.
     */
    public static String buildOffsetText(Context context, ArrayList remindOffset) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < remindOffset.size(); i++) {
            Integer offset = (Integer)remindOffset.get(i);
            if (builder.length() > 0) builder.append(", ");
            // Offsets are in minutes, so 1440 is one day and 10080 one week. The seven resources
            // match buildOffsetItems position for position.
            switch (offset) {
                case 0:
                    builder.append(context.getString(2131887053));
                    break;
                case 10:
                    builder.append(context.getString(2131887047));
                    break;
                case 30:
                    builder.append(context.getString(2131887052));
                    break;
                case 60:
                    builder.append(context.getString(2131887049));
                    break;
                case 120:
                    builder.append(context.getString(2131887051));
                    break;
                case 1440:
                    builder.append(context.getString(2131887048));
                    break;
                case 10080:
                    builder.append(context.getString(2131887050));
                    break;
            }
        }
        return builder.toString();
    }

    public static String buildOffsetTextFromFlags(Context context, int[] remindOffset) {
        ArrayList<Integer> remindOffsetList = new ArrayList<>();
        // Only a flag equal to exactly 1 counts, and indices past 6 have no case. For example, {0,
        // 1, 0, 0, 0, 1} gives [10, 1440] and so two labels joined by ", ".
        for (int i = 0; i < remindOffset.length; i++) {
            if (remindOffset[i] == 1) {
                switch (i) {
                    case 0:
                        remindOffsetList.add(0);
                        break;
                    case 1:
                        remindOffsetList.add(10);
                        break;
                    case 2:
                        remindOffsetList.add(30);
                        break;
                    case 3:
                        remindOffsetList.add(60);
                        break;
                    case 4:
                        remindOffsetList.add(120);
                        break;
                    case 5:
                        remindOffsetList.add(1440);
                        break;
                    case 6:
                        remindOffsetList.add(10080);
                        break;
                }
            }
        }
        return buildOffsetText(context, remindOffsetList);
    }

    /**
     * Returns seven checkbox items whose positions 0 to 6 match the flag indices read by
     * buildOffsetTextFromFlags, so a checked position maps directly to its minute offset. Each
     * item takes null as its second argument, and the list is returned raw-typed.
     */
    public static ArrayList buildOffsetItems(Context context) {
        ArrayList<NDialogSelectCheckBox.StructureItems> itemsList = new ArrayList<>();
        itemsList.add(new NDialogSelectCheckBox.StructureItems(context.getString(2131887053), null));
        itemsList.add(new NDialogSelectCheckBox.StructureItems(context.getString(2131887047), null));
        itemsList.add(new NDialogSelectCheckBox.StructureItems(context.getString(2131887052), null));
        itemsList.add(new NDialogSelectCheckBox.StructureItems(context.getString(2131887049), null));
        itemsList.add(new NDialogSelectCheckBox.StructureItems(context.getString(2131887051), null));
        itemsList.add(new NDialogSelectCheckBox.StructureItems(context.getString(2131887048), null));
        itemsList.add(new NDialogSelectCheckBox.StructureItems(context.getString(2131887050), null));
        return itemsList;
    }

    public static String getRepeatText(Context context, String rrule) {
        NLog.print("getRepeatStr: " + rrule);
        StringBuilder builder = new StringBuilder();
        if (NHelperString.isNullOrEmpty(rrule)) return builder.toString();

        // Only the first FREQ value that matches gives a label. A rule with none of the four
        // leaves the frequency part empty, so the result can begin with " - ".
        if (rrule.contains("FREQ=DAILY")) {
            builder.append(context.getString(2131886450));
        }
        else if (rrule.contains("FREQ=WEEKLY")) {
            builder.append(context.getString(2131886452));
        }
        else if (rrule.contains("FREQ=MONTHLY")) {
            builder.append(context.getString(2131886451));
        }
        else if (rrule.contains("FREQ=YEARLY")) {
            builder.append(context.getString(2131886453));
        }

        if (rrule.contains("DAYS=")) {
            // splt[1] is the text after the first "DAYS=" and runs on to the end or to a later
            // "DAYS=", so any later parts are searched along with the days. A rule that ends in
            // "DAYS=" splits to one element, since split drops trailing empty strings, and so adds
            // nothing.
            String[] splt = rrule.split("DAYS=");
            if (splt.length > 1) {
                String days = splt[1];

                StringBuilder sbDays = new StringBuilder();
                appendIfContains(context, sbDays, days, "SAT", 2131887299);
                appendIfContains(context, sbDays, days, "SUN", 2131887301);
                appendIfContains(context, sbDays, days, "MON", 2131887297);
                appendIfContains(context, sbDays, days, "TUE", 2131887305);
                appendIfContains(context, sbDays, days, "WEN", 2131887307);
                appendIfContains(context, sbDays, days, "THU", 2131887303);
                appendIfContains(context, sbDays, days, "FRI", 2131887295);

                if (sbDays.length() > 0) {
                    builder.append(" - ")
                            .append(context.getString(2131886574))
                            .append(" ")
                            .append(sbDays.toString());
                }
            }
        }

        // sp[1] is everything after "COUNT=" and is passed whole as the format argument, so
        // "FREQ=DAILY;COUNT=5" gives 5. A count of "0" adds no end part at all, and COUNT= is
        // checked before UNTIL=.
        if (rrule.contains("COUNT=")) {
            String[] sp = rrule.split("COUNT=");
            if (sp.length > 1 && !"0".equals(sp[1])) {
                builder.append(" - ")
                        .append(context.getString(2131887223, sp[1]));
            }
        }
        else if (rrule.contains("UNTIL=")) {
            String[] sp = rrule.split("UNTIL=");
            if (sp.length > 1 && !"0".equals(sp[1])) {
                // The UNTIL value is parsed as a long for PersianCalendar, and text that is not a
                // whole number throws NumberFormatException out of this method.
                PersianCalendar persianCalendar = new PersianCalendar(Long.parseLong(sp[1]));
                builder.append(" - ")
                        .append(context.getString(2131887224, persianCalendar.getPersianLongDate()));
            }
        }
        else {
            // With neither COUNT= nor UNTIL= in the rule, one fixed end label is added, even when
            // no FREQ value matched.
            builder.append(" - ")
                    .append(context.getString(2131887222));
        }

        return builder.toString();
    }








}
