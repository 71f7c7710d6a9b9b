/*
 * Static settings accessors: each method reads or writes one value through NHelperPreference,
 * passing a key and, for reads, the default returned when nothing is stored. Most keys are fixed
 * strings; the calendar types key comes from a string resource. Two readers post-process what they
 * read: the Arabic edit offset is clamped, and the home page shortcut list is parsed from a
 * comma-separated string.
 */
package ir.obsanor.utils;

import android.content.Context;

import info.bramevik.framework.helper.NHelperPreference;
import info.bramevik.framework.helper.NHelperString;

import java.util.ArrayList;

abstract public class Preference {
    public static boolean isFullScreen(Context context)
    {
        return NHelperPreference.getBoolean(context,"FullScreen",false);
    }
    public static boolean isScreenOn(Context context)
    {
        return NHelperPreference.getBoolean(context,"ScreenOn",false);
    }
    
    public static boolean isShowCalendarNotification(Context context)
    {
        return NHelperPreference.getBoolean(context,"ShowCalendarNotification",true);
    }

    public static String getCalendarTypes(Context context)
    {
        // Reads and writes use the same resource-derived key, so setCalendarTypes overwrites the
        // value returned here.
        return NHelperPreference.getString(context,context.getResources().getString(2131886973),",Islamic,International,Iran");
    }

    public static void setCalendarTypes(Context context,String yesterday)
    {
        NHelperPreference.putString(context,context.getResources().getString(2131886973),yesterday);
    }

    public static boolean isShowEventsHome(Context context)
    {
        return NHelperPreference.getBoolean(context,"ShowEventsHome",true);
    }
    public static void setShowEventsHome(Context context,boolean value)
    {
        NHelperPreference.putBoolean(context,"ShowEventsHome",value);
    }

    public static boolean isShowZekrDayHome(Context context)
    {
        return NHelperPreference.getBoolean(context,"ShowZekrDayHome",true);
    }
    public static void setShowZekrDayHome(Context context,boolean value)
    {
        NHelperPreference.putBoolean(context,"ShowZekrDayHome",value);
    }


    public static boolean isShowOwghatHome(Context context)
    {
        return NHelperPreference.getBoolean(context,"ShowOwghatHome",true);
    }
    public static void setShowOwghatHome(Context context,boolean value)
    {
        NHelperPreference.putBoolean(context,"ShowOwghatHome",value);
    }
    public static void setOwghatArabicEdit(Context context,int value)
    {
         NHelperPreference.putInt(context,"OwghatArabicEdit",value);
    }

    public static int getOwghatArabicEdit(Context context)
    {
        // Clamps the stored offset to the range -2..2: a stored 5 returns 2, a stored -3 returns
        // -2, and with nothing stored the result is 0.
        int x=NHelperPreference.getInt(context,"OwghatArabicEdit",0);
        if (x>2)
            x=2;
        if (x<-2)
            x=-2;
        return x;
    }
    public static void setHomePageShortcut(Context context,String hpShortcut)
    {
        NHelperPreference.putString(context,"HomePageshortcut",hpShortcut);
    }
    public static ArrayList getHomePageShortcuts(Context context){

        // An empty stored value, which is also the default, makes this method return null rather
        // than an empty list, so callers must check for null.
        String s = NHelperPreference.getString(context,"HomePageshortcut","");

        if (!NHelperString.isNullOrEmpty(s))
        {
            String[] chain = s.split(",");


            ArrayList intList = new ArrayList();

            // Empty pieces between commas are skipped, so "3,,7" gives [3, 7]; a piece that is not
            // a plain integer, such as " 3", makes Integer.parseInt throw NumberFormatException
            // out of this method.
            for (int i=0;i < chain.length;i++) {
                if(!NHelperString.isNullOrEmpty(chain[i]) )
                {
                    if  (!chain[i].equals(""))
                        intList.add(Integer.parseInt(chain[i]));
                }

            }

            return intList;
        }
        else
            return null;
    }

}
