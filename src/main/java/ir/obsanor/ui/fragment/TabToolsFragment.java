/*
 * Shows two grids of tool shortcuts, two columns each, and opens the tool the user picks.
 * onCreateView calls loadTools first, which finds both RecyclerViews, fills the primary and
 * secondary lists from ToolsModel.getToolsByGroup and creates the BraranoHandler. setupRecyclers
 * then binds each list to its own adapter. Both adapters send taps to onToolSelected, which
 * launches a tool's activity directly when it has one and otherwise switches on the tool id.
 */
package ir.obsanor.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import info.bramevik.framework.helper.NHelperApp;
import info.bramevik.framework.helper.NLog;

import ir.obsanor.R;
import ir.obsanor.data.model.ToolsModel;
import ir.obsanor.ui.activity.LiveActivity;
import ir.obsanor.ui.activity.MainActivity;
import ir.obsanor.ui.adapters.RecyclerViewAdapterToolsShortcut;
import ir.obsanor.ui.customview.DialogAyatolkorsi;
import ir.obsanor.utils.FragmentUtils;
import ir.obsanor.utils.handlers.BraranoHandler;

import java.util.ArrayList;

public class TabToolsFragment extends Fragment {
    private static final String TAG = TabToolsFragment.class.getSimpleName();

    private View rootView;

    /**
     * Raw lists of ToolsModel, filled in place so that the adapters built in setupRecyclers
     * receive these same objects.
     */
    private ArrayList primaryTools = new ArrayList();
    private ArrayList secondaryTools = new ArrayList();

    private RecyclerView primaryRecycler;
    private RecyclerView secondaryRecycler;
    private RecyclerViewAdapterToolsShortcut primaryAdapter;
    private RecyclerViewAdapterToolsShortcut secondaryAdapter;
    private BraranoHandler braranoHandler;

    @Override
    public void onResume() {
        super.onResume();
        NLog.print(TAG + " onResume()");
    }

    @Override
    public void onPause() {
        super.onPause();
        NLog.print(TAG + " onPause()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NLog.print(TAG + " onDestroy()");
    }

    @Override
    public View onCreateView(final LayoutInflater lfInflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = lfInflater.inflate(R.layout.fragment_tools_tab, container, false);
        loadTools();
        setupRecyclers();
        return rootView;
    }

    /**
     * Must run before setupRecyclers, which uses the views, lists and handler set here. Clearing
     * first keeps the entries from doubling when the view is created again.
     */
    private void loadTools() {
        primaryRecycler = rootView.findViewById(R.id.rvToolsShortcut);
        secondaryRecycler = rootView.findViewById(R.id.rvToolsShortcutSecondary);

        primaryTools.clear();
        secondaryTools.clear();
        primaryTools.addAll(ToolsModel.getToolsByGroup(requireContext(), true));
        secondaryTools.addAll(ToolsModel.getToolsByGroup(requireContext(), false));
        braranoHandler = new BraranoHandler(requireActivity());
    }

    /**
     * A tool with an activity set is launched by that activity and its id is never checked. Ids
     * without a case, for example 3 or 4, do nothing.
     */
    private void onToolSelected(ToolsModel t) {
        if(!isAttached()) {
            return;
        }
        if(t.activity != null) {
            NHelperApp.startActivityMaybeFinish(requireActivity(), t.activity, false);
            return;
        }
        Bundle extras = new Bundle();
        switch (t.id) {
            case 1:
                braranoHandler.openTool(1);
                break;
            case 2:
                braranoHandler.openTool(2);
                break;
            // Tool id 5 maps to handler tool 3, not 5.
            case 5:
                braranoHandler.openTool(3);
                break;
            case 6:
                extras.putString("URL", "https://live.appsite.example");
                NHelperApp.startActivityWithExtras(requireActivity(), LiveActivity.class, extras, false);
                break;
            case 8:
                if (isAttached()) {
                    DialogAyatolkorsi ayatolkorsiPM = new DialogAyatolkorsi(requireActivity());
                    ayatolkorsiPM.show();
                }
                break;
            case 17:
                extras.putInt("position", 0);
                extras.putBoolean("gotoDate", true);
                // Opens the main screen at position 0 with gotoDate set, and passes true as the
                // last argument where the other launches pass false.
                NHelperApp.startActivityWithExtras(requireActivity(), MainActivity.class, extras, true);
                break;
        }
    }

    private void setupRecyclers() {
        primaryAdapter = new RecyclerViewAdapterToolsShortcut(requireActivity(), primaryTools, new RecyclerViewAdapterToolsShortcut.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The position indexes the same list this adapter was built with, so the cast gets
                // the tapped tool.
                final ToolsModel t = (ToolsModel) primaryTools.get(position);
                onToolSelected(t);
            }
        });
        // Two columns, so six tools lay out as three rows.
        final GridLayoutManager rvLayoutManager = new GridLayoutManager(requireContext(), 2);
        primaryRecycler.setLayoutManager(rvLayoutManager);
        primaryRecycler.setAdapter(primaryAdapter);

        secondaryAdapter = new RecyclerViewAdapterToolsShortcut(requireActivity(), secondaryTools, new RecyclerViewAdapterToolsShortcut.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                final ToolsModel t = (ToolsModel) secondaryTools.get(position);
                onToolSelected(t);
            }
        });
        final GridLayoutManager rvLayoutManager2 = new GridLayoutManager(requireContext(), 2);
        secondaryRecycler.setLayoutManager(rvLayoutManager2);
        secondaryRecycler.setAdapter(secondaryAdapter);
    }

    /**
     * Wraps FragmentUtils.isFragmentReady and logs when it fails.
     */
    private boolean isAttached() {
        if(!FragmentUtils.isFragmentReady(this, requireActivity())) {
            NLog.print(TAG + " not attached to context");
            return false;
        } else {
            return true;
        }
    }
}
