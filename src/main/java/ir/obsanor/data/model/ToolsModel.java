/*
 * Defines the tool shortcuts, each with an id, a title string, an icon resource and an optional
 * activity class. getDefaultTools lists all ten tools, and getToolsByGroup splits that same list
 * into groups of seven and three. getSelectedTools rebuilds the tools whose ids are saved in
 * Preference, and getAvailableTools returns the defaults not yet selected. Equality and hashing
 * use only the id, which is what lets the contains check in getAvailableTools match tools that
 * were built separately.
 */
package ir.obsanor.data.model;

import android.content.Context;

import ir.obsanor.ui.activity.DateConverterActivity;
import ir.obsanor.ui.activity.NamazGhazaActivity;
import ir.obsanor.ui.activity.QiblaActivity;
import ir.obsanor.ui.activity.RakatShomarActivity;
import ir.obsanor.utils.Preference;

import java.util.ArrayList;
import java.util.Objects;

public class ToolsModel {
    public int id;
    public String title;
    public int icon;
    /**
     * Null for six of the ten tools, those with ids 1, 2, 5, 6, 8 and 17. Code that reads it must
     * check for null first.
     */
    public Class activity;

    public ToolsModel(int id, String title, int icon, Class activity) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.activity = activity;
    }

    /**
     * Uses id 0, which no listed tool has, so this placeholder never equals a real tool.
     */
    public static ToolsModel createEmpty() {
        return new ToolsModel(0, "", 0, null);
    }

    /**
     * The ids appear in the order 2, 8, 3, 4, 1, 5, 7, 15, 17, 6. getToolsByGroup and
     * getSelectedTools repeat these same entries, so a change to a title, icon or activity must be
     * made in all three.
     */
    public static ArrayList getDefaultTools(Context context) {
        ArrayList<ToolsModel> tools = new ArrayList<>();

        tools.add(new ToolsModel(2, context.getString(2131887001), 2131231251, null));
        tools.add(new ToolsModel(8, context.getString(2131886147), 2131231194, null));
        tools.add(new ToolsModel(3, context.getString(2131887006), 2131231258, RakatShomarActivity.class));
        tools.add(new ToolsModel(4, context.getString(2131886880), 2131231234, NamazGhazaActivity.class));

        tools.add(new ToolsModel(1, context.getString(2131886765), 2131231224, null));
        tools.add(new ToolsModel(5, context.getString(2131887332), 2131231212, null));

        tools.add(new ToolsModel(7, context.getString(2131886998), 2131231177, QiblaActivity.class));
        tools.add(new ToolsModel(15, context.getString(2131886312), 2131231180, DateConverterActivity.class));
        tools.add(new ToolsModel(17, context.getString(2131886541), 2131231181, null));
        tools.add(new ToolsModel(6, context.getString(2131886734), 2131231217, null));
        return tools;
    }

    /**
     * When firstGroup is true the result has ids 2, 8, 3, 4, 1, 5, 7, and otherwise 15, 17, 6.
     * Together the two groups match getDefaultTools in the same order.
     */
    public static ArrayList getToolsByGroup(Context context, boolean firstGroup) {
        ArrayList<ToolsModel> tools = new ArrayList<>();

        if (firstGroup) {
            tools.add(new ToolsModel(2, context.getString(2131887001), 2131231251, null));
            tools.add(new ToolsModel(8, context.getString(2131886147), 2131231194, null));
            tools.add(new ToolsModel(3, context.getString(2131887006), 2131231258, RakatShomarActivity.class));
            tools.add(new ToolsModel(4, context.getString(2131886880), 2131231234, NamazGhazaActivity.class));

            tools.add(new ToolsModel(1, context.getString(2131886765), 2131231224, null));
            tools.add(new ToolsModel(5, context.getString(2131887332), 2131231212, null));

            tools.add(new ToolsModel(7, context.getString(2131886998), 2131231177, QiblaActivity.class));
        } else {
            tools.add(new ToolsModel(15, context.getString(2131886312), 2131231180, DateConverterActivity.class));
            tools.add(new ToolsModel(17, context.getString(2131886541), 2131231181, null));
            tools.add(new ToolsModel(6, context.getString(2131886734), 2131231217, null));
        }
        return tools;
    }

    /**
     * Keeps the saved order, adds a repeated id again each time it appears, and skips unknown ids
     * without a trace. Gives an empty list, never null, when nothing is saved.
     */
    public static ArrayList getSelectedTools(Context context) {
        ArrayList<ToolsModel> tools = new ArrayList<>();

        ArrayList<Integer> selectedIds = Preference.getHomePageShortcuts(context);
        if (selectedIds == null || selectedIds.isEmpty())
            return tools;

        for (int id : selectedIds) {
            switch (id) {

                case 1: {
                    // Unlike getDefaultTools, id 1 uses a different icon resource here. Equality
                    // ignores the icon, so getAvailableTools still treats both as the same tool.
                    tools.add(new ToolsModel(1, context.getString(2131886765), 2131231437, null));
                    break;
                }
                case 2: {
                    tools.add(new ToolsModel(2, context.getString(2131887001), 2131231251, null));
                    break;
                }
                case 3: {
                    tools.add(new ToolsModel(3, context.getString(2131887006), 2131231258, RakatShomarActivity.class));
                    break;
                }
                case 4: {
                    tools.add(new ToolsModel(4, context.getString(2131886880), 2131231234, NamazGhazaActivity.class));
                    break;
                }
                case 5: {
                    tools.add(new ToolsModel(5, context.getString(2131887332), 2131231212, null));
                    break;
                }
                case 6: {
                    tools.add(new ToolsModel(6, context.getString(2131886734), 2131231217, null));
                    break;
                }
                case 7: {
                    tools.add(new ToolsModel(7, context.getString(2131886998), 2131231177, QiblaActivity.class));
                    break;
                }
                case 8: {
                    tools.add(new ToolsModel(8, context.getString(2131886147), 2131231194, null));
                    break;
                }
                case 15: {
                    tools.add(new ToolsModel(15, context.getString(2131886312), 2131231180, DateConverterActivity.class));
                    break;
                }
                case 17: {
                    tools.add(new ToolsModel(17, context.getString(2131886541), 2131231181, null));
                    break;
                }
            }
        }
        return tools;
    }

    /**
     * If nothing is selected, every default is available. Otherwise the defaults are filtered by
     * id, so with saved ids 7 and 2 the result is 8, 3, 4, 1, 5, 15, 17, 6. getSelectedTools never
     * returns null, so in practice only the size test decides.
     */
    public static ArrayList getAvailableTools(Context context) {
        ArrayList<ToolsModel> alltools = getDefaultTools(context);
        ArrayList<ToolsModel> availableTools = new ArrayList<>();

        ArrayList<ToolsModel> selectedTools = getSelectedTools(context);
        if (selectedTools == null || selectedTools.size() <= 0)
            return alltools;

        for (ToolsModel defaultTool : alltools) {
            if (!selectedTools.contains(defaultTool))
                availableTools.add(defaultTool);
        }
        // Clearing empties only the local default list. The tools already copied into
        // availableTools stay in place.
        alltools.clear();
        return availableTools;
    }

    /**
     * Compares only the id and ignores title, icon and activity. hashCode below hashes the same
     * single field so the two stay consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ToolsModel)) return false;
        ToolsModel that = (ToolsModel) o;
        return id == that.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
