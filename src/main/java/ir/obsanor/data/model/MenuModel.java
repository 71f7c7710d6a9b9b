/*
 * Builds the fixed list of menu entries, each with an id, a title string and an optional icon.
 * getMenuItems resolves every title and drawable from resources. The two entries with id 0 and no
 * icon each start one of the two groups. One title is formatted with a string chosen from the
 * market name that MarketObject reports.
 */
package ir.obsanor.data.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import ir.obsanor.utils.MarketObject;

import java.util.ArrayList;

public class MenuModel {
    private int id;
    private String title;
    private Drawable icon;

    public MenuModel(int id, String title, Drawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    /**
     * Gives null instead of throwing when the drawable can't be loaded, so one bad resource leaves
     * that item without an icon rather than failing the whole list.
     */
    private static Drawable getDrawable(Context context, int resId) {
        try {
            return ResourcesCompat.getDrawable(context.getResources(), resId, null);
        } catch (Exception e) {
            return null;
        }
    }


    public static ArrayList getMenuItems(Context context) {
        ArrayList<MenuModel> list = new ArrayList<>();

        int nazarObjectiveId;
        String marketName = MarketObject.getMarketName(context);
        // Only "Cafebazaar" and "Myket" get their own string, and every other name uses the
        // default. The name must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (marketName) {
            case "Cafebazaar": {
                nazarObjectiveId = 2131886773;
                break;
            }
            case "Myket": {
                nazarObjectiveId = 2131886775;
                break;
            }
            default: {
                nazarObjectiveId = 2131886774;
                break;
            }
        }

        // Ids 1 to 8 mark the items with icons. Both group starters use id 0, so ids are not
        // unique across the list.
        list.add(new MenuModel(0, context.getString(2131886513), null));
        list.add(new MenuModel(1, context.getString(2131886233), getDrawable(context, 2131231278)));
        list.add(new MenuModel(2, context.getString(2131887187), getDrawable(context, 2131231292)));

        list.add(new MenuModel(0, context.getString(2131886114), null));
        list.add(new MenuModel(3, context.getString(2131887131), getDrawable(context, 2131231281)));
        list.add(new MenuModel(4, context.getString(2131887227), getDrawable(context, 2131231298)));
        list.add(new MenuModel(5, context.getString(2131886990), getDrawable(context, 2131231248)));
        list.add(new MenuModel(6, context.getString(2131887176), getDrawable(context, 2131231203)));
        // The market string chosen above is passed as a format argument into this title's
        // resource.
        list.add(new MenuModel(7, context.getString(2131887010, context.getString(nazarObjectiveId)), getDrawable(context, 2131231287)));
        // Uses the same title resource as the second id-0 entry, but this one has an icon and id
        // 8.
        list.add(new MenuModel(8, context.getString(2131886114), getDrawable(context, 2131231208)));
        return list;
    }

    public Drawable getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
