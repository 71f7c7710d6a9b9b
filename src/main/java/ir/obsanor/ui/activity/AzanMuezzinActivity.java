/*
 * Lets the user browse, search, preview, download and pick the muezzin voice used for the call to
 * prayer. onCreate builds the views, then loads the full model list into muezzins and copies it
 * into visibleMuezzins, which is the list the adapter shows. A tap on a downloaded item saves it
 * through AzanMuezzinManager. A tap on a missing item leads through a confirm dialog to a
 * FileDownloader, whose listener drives a progress dialog and, on finish, moves the item up the
 * list. player and playingPosition track one preview at a time, and updateSelection rebuilds the
 * highlighted row from the saved muezzin after every list or selection change.
 */
package ir.obsanor.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.textfield.TextInputLayout;

import info.bramevik.framework.activity.NAppCompatActivity;
import info.bramevik.framework.helper.NHelperFile;
import info.bramevik.framework.helper.NHelperNetwork;
import info.bramevik.framework.helper.NHelperString;
import info.bramevik.framework.helper.NLog;
import info.bramevik.framework.helper.NToster;
import info.bramevik.framework.lib.NBlib;

import ir.obsanor.R;
import ir.obsanor.azan.data.api.preference.AzanMuezzinManager;
import ir.obsanor.core.ApplicationLoader;
import ir.obsanor.data.model.AzanMuezzinModel;
import ir.obsanor.playSound.FileDownloader;
import ir.obsanor.playSound.PlaySoundTest;
import ir.obsanor.theme.ui.customView.ThemedAppCompatTextView;
import ir.obsanor.ui.adapters.RecyclerViewAdapterAzanMuezzin;
import ir.obsanor.ui.customview.NDialogError;
import ir.obsanor.utils.Preference;
import ir.obsanor.utils.app.NDirectory;

import java.io.File;
import java.util.ArrayList;

public class AzanMuezzinActivity extends NAppCompatActivity {
    /**
     * View references filled by initViews, so initViews must run before loadData or any listener
     * touches the UI.
     */
    private Ui ui;
    /**
     * Full list from AzanMuezzinModel.loadModels; it is replaced wholesale after a confirmed
     * deletion.
     */
    private ArrayList<AzanMuezzinModel> muezzins = new ArrayList<>();
    /**
     * This same list object is handed to the adapter, so it is only changed in place (clear, add,
     * remove) and never reassigned. Positions from adapter callbacks index into it.
     */
    private ArrayList<AzanMuezzinModel> visibleMuezzins = new ArrayList<>();
    private RecyclerViewAdapterAzanMuezzin adapter;
    private ProgressDialog progressDialog;
    private PlaySoundTest player;
    /**
     * -1 means nothing is playing; the value is also passed to adapter.setFocusPosition to mark
     * the playing row.
     */
    private int playingPosition = -1;
    /**
     * Kept so the dialog's cancel button and onDestroy can stop the running download.
     */
    private FileDownloader downloader;

    /**
     * Captures the model and its visible position when the download starts; onFinished marks and
     * moves whatever item sits at that captured index in visibleMuezzins.
     */
    private FileDownloader.FileDownloaderListener createDownloadListener(AzanMuezzinModel model, int position) {
        return new FileDownloader.FileDownloaderListener() {
            // Flags the item as downloaded before moving it, because moveDownloadedItem places it
            // by counting the downloaded flags.
            private void handleFinished(int completedPosition) {
                visibleMuezzins.get(completedPosition).setDownloaded(true);
                moveDownloadedItem(completedPosition);
                progressDialog.dismiss();
            }

            // Deletes the partly written file at the same directory-plus-file-name path that
            // playback checks, so a failed download does not leave a file behind.
            private void handleError(AzanMuezzinModel failedModel, String message) {
                progressDialog.dismiss();
                NHelperFile.deleteFile(new NDirectory().getMuezzinDirectory(getContext()) + failedModel.getFileName());
                NToster.showShortToast(getActivity(), message);
            }

            private void resetProgress() {
                progressDialog.setProgress(0);
            }

            private void updateProgress(int value) {
                progressDialog.setMessage(getString(R.string.msgDownloading));
                progressDialog.setProgress(value);
            }

            @Override
            public void onError(String message) {
                // Each callback only posts a runnable to the ApplicationLoader handler; the dialog
                // and the list are touched inside the posted work, not in the callback itself.
                ApplicationLoader.getHandler().post(() -> handleError(model, message));
            }

            @Override
            public void onFinished(int status, File outputFile) {
                NLog.print("onDownloadCompelete: " + outputFile.getName());
                ApplicationLoader.getHandler().post(() -> handleFinished(position));
            }

            @Override
            public void onStart() {
                ApplicationLoader.getHandler().post(() -> resetProgress());
            }

            @Override
            public void onProgress(long downloadedBytes, long totalBytes, int percent) {
                ApplicationLoader.getHandler().post(() -> updateProgress(percent));
            }
        };
    }

    /**
     * Used for taps on items not yet downloaded. The download itself starts only from
     * onDownloadConfirmed, and only when the dialog reports true.
     */
    private void confirmDownload(AzanMuezzinModel model, int position) {
        if (!isValidPosition(model, position)) {
            return;
        }
        if (!NHelperNetwork.isNetworkAvailable(getContext())) {
            NToster.showShortToast(getContext(), R.string.errorNetworkConnection);
            return;
        }
        new NDialogError(getActivity())
                .setMessage(getString(R.string.msgAreYouSureDownload))
                .setCancelable(true)
                .setAnimationRes(R.raw.anim_download)
                .setTitle(getString(R.string.title_download))
                .setListener(isConfirmed -> onDownloadConfirmed(model, position, isConfirmed)).show();
    }

    /**
     * Stops any preview first, because the filter shifts positions and playingPosition would
     * otherwise mark the wrong row. Matching is a case-sensitive substring test on the name: query
     * "Ab" keeps "Abdul" but not "abdul". A null or empty query restores the whole list.
     */
    private void filterMuezzins(String query) {
        stopPlayback();
        visibleMuezzins.clear();
        if (NHelperString.isNullOrEmpty(query)) {
            visibleMuezzins.addAll(muezzins);
        } else {
            for (AzanMuezzinModel muezzinModel : (ArrayList<AzanMuezzinModel>) muezzins) {
                if (muezzinModel.getName().contains(query)) {
                    visibleMuezzins.add(muezzinModel);
                }
            }
        }
        // Selection is recomputed because the saved muezzin may now sit at another index or be
        // hidden.
        adapter.notifyDataSetChanged();
        updateSelection();
    }

    /**
     * setupRecyclerView must run before setListeners, since the listeners call filterMuezzins and
     * updateSelection, which use the adapter.
     */
    private void loadData() {
        actionBarSetTitle(R.string.title_select_azan_muezzin);
        actionBarBackIconShow();
        muezzins = new AzanMuezzinModel().loadModels(getContext());
        visibleMuezzins.clear();
        visibleMuezzins.addAll(muezzins);
        setupRecyclerView();
        setListeners();
    }

    private void initViews() {
        applyTheme();
        setContentView(R.layout.activity_azan_muezzin);
        setFullscreen(Preference.isFullScreen(getContext()));
        setKeepScreenOn(Preference.isScreenOn(getContext()));
        ui = new Ui();
        ui.recyclerView = findViewById(R.id.rvMuezzins);
        ui.inputLayout = findViewById(R.id.inputLayout);
        ui.etSearch = findViewById(R.id.etSearch);
        ui.card = findViewById(R.id.card);
        ui.selectedView = findViewById(R.id.tvSelectedView);
    }

    /**
     * Guards adapter callbacks: with 4 visible items, positions -1 and 4 are rejected, as is a
     * null model.
     */
    private boolean isValidPosition(AzanMuezzinModel model, int position) {
        return position >= 0 && model != null && position < visibleMuezzins.size();
    }

    private void onDownloadConfirmed(AzanMuezzinModel model, int position, Boolean isConfirmed) {
        if (isConfirmed) {
            startDownload(model, position);
        }
    }

    /**
     * Runs when a preview ends on its own. It clears playingPosition and the row focus, but leaves
     * player set until the next stopPlayback.
     */
    private void onPlaybackCompleted(MediaPlayer mp) {
        NLog.print("onCompletion ");
        playingPosition = -1;
        adapter.setFocusPosition(playingPosition);
    }

    /**
     * Cancel button of the progress dialog: stops the downloader, closes the dialog and deletes
     * whatever part of the file was written.
     */
    private void onDownloadCancelled(AzanMuezzinModel model, DialogInterface dialog, int which) {
        downloader.cancel();
        dialog.dismiss();
        NHelperFile.deleteFile(new NDirectory().getMuezzinDirectory(getContext()) + model.getFileName());
    }

    /**
     * Reached from the long-press dialog. On confirmation it deletes the model's audio file,
     * reloads the full list and applies an empty filter. That shows every item again even if the
     * search field still holds text.
     */
    private void onDeleteConfirmed(AzanMuezzinModel model, Boolean isConfirmed) {
        if (isConfirmed) {
            NHelperFile.deleteFile(new NDirectory().getMuezzinDirectory(getContext()) + model.getFileName());
            muezzins.clear();
            muezzins = new AzanMuezzinModel().loadModels(getContext());
            filterMuezzins("");
        }
    }

    /**
     * Only one PlaySoundTest exists at a time, because any earlier one is stopped before a new one
     * is created.
     */
    private void togglePlay(AzanMuezzinModel model, int position) {
        if (!isValidPosition(model, position)) {
            return;
        }
        if (!model.isDownloaded()) {
            NToster.showShortToast(getContext(), R.string.msgNotExistPleaseSelectMuezzin);
            return;
        }
        // A second tap on the item that is playing stops it
        if (player != null && player.isPlaying() && playingPosition == position) {
            stopPlayback();
            return;
        }
        stopPlayback();
        try {
            String filePath = new NDirectory().getMuezzinDirectory(getContext()) + model.getFileName();
            // If the file is missing despite the downloaded flag, nothing plays and no message is
            // shown.
            if (NHelperFile.fileExists(filePath)) {
                player = new PlaySoundTest(getContext(), mp -> onPlaybackCompleted(mp));
                playingPosition = position;
                adapter.setFocusPosition(playingPosition);
                player.playFile(filePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopPlayback();
        }
    }

    /**
     * Example: [D, D, N, X, N] with X at 3 just flagged downloaded. X is removed, giving [D, D, N,
     * N]. The count stops at the first N, so insertIndex is 2 and the list becomes [D, D, X, N,
     * N].
     */
    private void moveDownloadedItem(int downloadedPosition) {
        AzanMuezzinModel downloadedModel = visibleMuezzins.remove(downloadedPosition);
        // Place the item right after the leading run of downloaded items
        int insertIndex = 0;
        for (AzanMuezzinModel model : visibleMuezzins) {
            if (!model.isDownloaded()) {
                break;
            }
            insertIndex++;
        }
        visibleMuezzins.add(insertIndex, downloadedModel);
        // A full refresh is used because both the old and the new position change.
        adapter.notifyDataSetChanged();
        updateSelection();
    }

    private void setListeners() {
        ui.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Id 0 with empty fields is the value updateSelection treats as the default
                // muezzin, which lights the card and clears the list selection.
                AzanMuezzinModel defaultMuezzin = new AzanMuezzinModel(0, getString(R.string.muezzinDefaultName), "", "", "", false);
                AzanMuezzinManager.getInstance(getContext()).saveMuezzin(defaultMuezzin);
                updateSelection();
            }
        });

        // Both the search icon and every text change run the same trimmed filter, so the icon only
        // repeats the current result.
        ui.inputLayout.setStartIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String query = ui.etSearch.getText().toString().trim();
                filterMuezzins(query);
            }
        });

        ui.etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = ui.etSearch.getText().toString().trim();
                filterMuezzins(query);
            }
        });
    }

    /**
     * The dialog cannot be dismissed by back or outside touch. Only the cancel button, the
     * listener's finish or error handlers, or onDestroy close it. A max of 100 matches the percent
     * value that onProgress passes in.
     */
    private void showProgressDialog(AzanMuezzinModel model) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.msgDownloading));
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), (dialog, which) -> onDownloadCancelled(model, dialog, which));
        progressDialog.show();
    }

    private void setupRecyclerView() {
        // Passing visibleMuezzins itself, not a copy, is why that list is only changed in place.
        adapter = new RecyclerViewAdapterAzanMuezzin(getActivity(), visibleMuezzins, new RecyclerViewAdapterAzanMuezzin.OnItemClickListener() {
            @Override
            public void onItemLongClick(AzanMuezzinModel model, int position) {
                selectMuezzin(model, position);
            }

            @Override
            public void onItemClick(AzanMuezzinModel model, int position) {
                // A downloaded item becomes the saved muezzin at once; any other item goes through
                // the network check and the download dialog.
                if (isValidPosition(model, position)) {
                    if (model.isDownloaded()) {
                        AzanMuezzinManager.getInstance(getContext()).saveMuezzin(model);
                        updateSelection();
                    } else {
                        confirmDownload(model, position);
                    }
                }
            }

            @Override
            public void onPlayClick(AzanMuezzinModel model, int position) {
                togglePlay(model, position);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        ui.recyclerView.setLayoutManager(layoutManager);
        ui.recyclerView.setAdapter(adapter);
        updateSelection();
    }

    /**
     * The dialog is offered only for an item other than the saved muezzin; long-pressing the
     * current choice does nothing.
     */
    private void selectMuezzin(AzanMuezzinModel model, int position) {
        if (AzanMuezzinManager.getInstance(getContext()).getMuezzin().getId() != model.getId()) {
            new NDialogError(getActivity())
                    .setMessage(getString(R.string.msgAreYouSure))
                    .setCancelable(true)
                    .setTitle(getString(R.string.select))
                    .setListener(isConfirmed -> onDeleteConfirmed(model, isConfirmed)).show();
        }
    }

    private void startDownload(AzanMuezzinModel model, int position) {
        // Network is checked again because the confirm dialog can stay open for a while after the
        // first check.
        if (!NHelperNetwork.isNetworkAvailable(getContext())) {
            NToster.showShortToast(getContext(), R.string.errorNetworkConnection);
            return;
        }
        showProgressDialog(model);
        FileDownloader.FileDownloaderListener listener = createDownloadListener(model, position);
        // The base address comes from NBlib.de on an encoded string, with a fixed path appended.
        String link = NBlib.de("KhB0MdyVl2BSlwrsLgvTLs5zMs9uIHBrlW==") + "example-app/muezzin/";
        String prefix = new NDirectory().getMuezzinDirectory(getContext());
        // The target is the muezzin directory plus the model's file name, the same path used by
        // playback, the error handler and the cancel handler.
        downloader = new FileDownloader(getContext(), listener, 1, link, prefix, model.getFileName());
        downloader.start();
    }

    /**
     * Does nothing when no player exists, so it can be called before every new action and on
     * teardown.
     */
    private void stopPlayback() {
        if (player != null) {
            player.stop();
            player = null;
            playingPosition = -1;
            adapter.setFocusPosition(playingPosition);
        }
    }

    /**
     * Example: saved id 0 marks the card and clears the row selection. Saved id 7 at visible index
     * 2 selects row 2. Saved id 7 filtered out of the list leaves the selection at -1.
     */
    private void updateSelection() {
        AzanMuezzinModel selectedMuezzin = AzanMuezzinManager.getInstance(getContext()).getMuezzin();
        NLog.print("selectedMuezzin " + selectedMuezzin.getId());
        ui.selectedView.setCustomDrawable(getContext(), selectedMuezzin.getId() == 0 ? R.drawable.selected : R.drawable.not_selected, 0);
        if (selectedMuezzin.getId() == 0) {
            adapter.setSelectedPosition(-1);
        } else {
            // If the saved id is not in the visible list, no list item is selected.
            int selectedPosition = -1;
            for (int i = 0; i < visibleMuezzins.size(); i++) {
                if (selectedMuezzin.getId() == visibleMuezzins.get(i).getId()) {
                    selectedPosition = i;
                    break;
                }
            }
            adapter.setSelectedPosition(selectedPosition);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before loadData builds the adapter and listeners on them.
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Stops playback, cancels any download and closes the progress dialog before the activity
        // goes away.
        stopPlayback();
        if (downloader != null) {
            downloader.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Plain holder for the views found in initViews; it has no behaviour of its own.
     */
    private class Ui {
        RecyclerView recyclerView;
        TextInputLayout inputLayout;
        MaterialCardView card;
        ThemedAppCompatTextView selectedView;
        EditText etSearch;
    }
}
