/*
 * A screen that lists alert sounds, lets the user search them, preview a downloaded sound,
 * download a missing one behind a progress dialog, delete a downloaded file, and pick one as the
 * saved alert. allModels holds every loaded model and filteredModels the subset the adapter shows;
 * each change to filteredModels is followed by notifyDataSetChanged and updateSelection. Positions
 * passed by the adapter index filteredModels, and playingIndex records which of them is playing.
 * Download callbacks are posted through ApplicationLoader's handler before touching the dialog or
 * list, and onDestroy stops playback and cancels any download.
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
import ir.obsanor.azan.data.api.preference.AzanAlertSoundManager;
import ir.obsanor.core.ApplicationLoader;
import ir.obsanor.data.model.AzanAlertModel;
import ir.obsanor.playSound.FileDownloader;
import ir.obsanor.playSound.PlaySoundTest;
import ir.obsanor.theme.ui.customView.ThemedAppCompatTextView;
import ir.obsanor.ui.adapters.RecyclerViewAdapterAzanAlert;
import ir.obsanor.ui.customview.NDialogError;
import ir.obsanor.utils.Preference;
import ir.obsanor.utils.app.NDirectory;

import java.io.File;
import java.util.ArrayList;

public class AzanAlertSoundActivity extends NAppCompatActivity {

    private RecyclerViewAdapterAzanAlert adapter;
    private Ui ui;

    /**
     * allModels is replaced wholesale on reload, while filteredModels is never reassigned after
     * being handed to the adapter; it is only cleared and refilled.
     */
    private ArrayList allModels = new ArrayList<AzanAlertModel>();
    private ArrayList filteredModels = new ArrayList<AzanAlertModel>();
    /**
     * Both belong to the latest download; starting another replaces them.
     */
    private FileDownloader downloader;
    private ProgressDialog progressDialog;
    private PlaySoundTest player;
    private int playingIndex = -1; // currently playing alert index
    /**
     * Builds a listener bound to one model and its filteredModels position at the moment the
     * download began.
     */
    private FileDownloader.FileDownloaderListener createDownloadListener(final AzanAlertModel model, final int position) {
        return new FileDownloader.FileDownloaderListener() {
            @Override public void onStart() { ApplicationLoader.getHandler().post(() -> resetProgress()); }
            @Override public void onError(String message) { ApplicationLoader.getHandler().post(() -> onDownloadError(model, message)); }
            @Override public void onProgress(long downloadedBytes, long totalBytes, int percent) { ApplicationLoader.getHandler().post(() -> updateProgress(percent)); }
            // markDownloaded finds the item by the captured position, not by the model.
            @Override public void onFinished(int status, File file) {
                NLog.print("onDownloadCompelete: " + file.getName());
                ApplicationLoader.getHandler().post(() -> markDownloaded(position));
            }
            private void resetProgress() { progressDialog.setProgress(0); }
            private void updateProgress(int percent) {
                progressDialog.setMessage(getString(2131886369));
                progressDialog.setProgress(percent);
            }
            // Closes the dialog and deletes the file at the model's path in the alert directory
            // before showing the error message.
            private void onDownloadError(AzanAlertModel model, String message) {
                progressDialog.dismiss();
                String rootDir = new NDirectory().getAlertDirectory(getContext());
                NHelperFile.deleteFile(rootDir + model.getFileName());
                NToster.showShortToast(getActivity(), message);
            }
            // Flags the item downloaded, then moveModelToTop shifts it into the downloaded block
            // and refreshes the list before the dialog closes.
            private void markDownloaded(int position) {
                AzanAlertModel item = (AzanAlertModel)filteredModels.get(position);
                item.setDownloaded(true);
                moveModelToTop(position);
                progressDialog.dismiss();
            }
        };
    }

    /**
     * Creates a fresh horizontal dialog ranging 0 to 100; since it is not cancelable, the back key
     * cannot close it, and the user can only leave through its negative button, which cancels the
     * download.
     */
    private void showDownloadProgress(final AzanAlertModel model) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(2131886369));
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(2131886190), (di, which) -> onDownloadCancelled(model, di, which));
        progressDialog.show();
    }

    /**
     * Stops the transfer, then deletes the file at the model's path so no local file is kept for a
     * cancelled download.
     */
    private void onDownloadCancelled(final AzanAlertModel model, final DialogInterface di, final int which) {
        downloader.cancel();
        di.dismiss();
        String rootDir = new NDirectory().getAlertDirectory(getContext());
        NHelperFile.deleteFile(rootDir + model.getFileName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews must run before initData, because initData fills the list and updateSelection
        // needs the views and the adapter built there.
        super.onCreate(savedInstanceState);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Stops playback and any running download before the activity is torn down.
        stopSound();
        // Both are null when no download was ever started.
        if (downloader != null) downloader.cancel();
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

    private void initViews() {
        // The theme is applied before setContentView so the themed views resolve their attributes
        // against it.
        applyTheme();
        setContentView(2131558428);
        setFullscreen(Preference.isFullScreen(getContext()));
        setKeepScreenOn(Preference.isScreenOn(getContext()));
        ui = new Ui();
        ui.recyclerView = this.findViewById(R.id.recyclerView);
        ui.textInputLayout = this.findViewById(R.id.textInputLayout);
        ui.etSearch = this.findViewById(R.id.etSearch);
        ui.addCard = this.findViewById(R.id.button_add_card);
        ui.selectedMuezzinText = this.findViewById(R.id.selectedMuezzinText);
    }

    private void initData() {
        actionBarSetTitle(2131887127);
        actionBarBackIconShow();
        // filteredModels starts as the full list before the adapter is built on it.
        allModels = new AzanAlertModel().loadModels(getContext());
        filteredModels.clear();
        filteredModels.addAll(allModels);
        setupRecyclerView();
        setListeners();
    }

    private void setListeners() {
        ui.addCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The new model has id 0, and updateSelection treats id 0 as matching no row, so
                // after saving it no item is highlighted.
                AzanAlertModel model = new AzanAlertModel(0,getString(2131886874),"","","",false);
                AzanAlertSoundManager.getInstance(getContext()).saveAlertSound(model);
                updateSelection();
            }
        });
        // The search icon and every text change run the same filter on the trimmed query.
        ui.textInputLayout.setStartIconOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String query = ui.etSearch.getText().toString().trim();
                filterModels(query);
            }
        });
        ui.etSearch.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                String query = ui.etSearch.getText().toString().trim();
                filterModels(query);
            }
        });
    }

    private void setupRecyclerView() {
        adapter = new RecyclerViewAdapterAzanAlert(getActivity(), filteredModels, new RecyclerViewAdapterAzanAlert.OnItemClickListener() {
            @Override
            public void onPlayClick(AzanAlertModel model, int position) {
                playSound(model, position);
            }

            @Override
            public void onItemClick(AzanAlertModel model, int position) {
                // A downloaded item is saved as the alert and the highlight refreshed; an item not
                // yet downloaded goes through download confirmation instead.
                if (!isValidPosition(model, position)) return;
                if (model.isDownloaded()) {
                    AzanAlertSoundManager.getInstance(getContext()).saveAlertSound(model);
                    updateSelection();
                } else {
                    confirmDownload(model, position);
                }
            }

            @Override
            public void onItemLongClick(AzanAlertModel model, int position) {
                showDeleteDialog(model, position);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        ui.recyclerView.setLayoutManager(layoutManager);
        ui.recyclerView.setAdapter(adapter);
        updateSelection();
    }

    /**
     * Highlights the saved selection by id within filteredModels. If that id is not present,
     * no row is highlighted.
     */
    private void updateSelection() {
        final AzanAlertModel selected = AzanAlertSoundManager.getInstance(getContext()).getAlertSound();
        NLog.print("selectedMuezzin " + selected.getId());
        // Id 0 picks one drawable for the selected label, any other id the other.
        ui.selectedMuezzinText.setCustomDrawable(getContext(), selected.getId() == 0 ? 2131231253 : 2131231252,0);
        if (selected.getId() == 0) {
            adapter.setSelectedPosition(-1);
            return;
        }
        // The loop stops at the first match; for example, if the saved id belongs to the third
        // filtered row, position 2 is highlighted.
        adapter.setSelectedPosition(-1);
        for (int i = 0; i < filteredModels.size(); i++) {
            if (selected.getId()  == ((AzanAlertModel) filteredModels.get(i)).getId()) {
                adapter.setSelectedPosition(i);
                break;
            }
        }
    }

    private void showDeleteDialog(final AzanAlertModel model, final int position) {
        // A long click on the currently saved alert returns without a dialog, so it cannot be
        // deleted here.
        final AzanAlertModel selected = AzanAlertSoundManager.getInstance(getContext()).getAlertSound();
        if (selected.getId() == model.getId()) {
            return;
        }
        new NDialogError(getActivity())
                .setMessage(getString(2131886143))
                .setCancelable(true)
                .setTitle(getString(2131886876))
                .setListener((dialog) -> onDeleteConfirmed(model, dialog))
                .show();
    }

    private void filterModels(String query) {
        // Playback stops first because filtering changes positions, which would leave playingIndex
        // pointing at another row. Matching is a case-sensitive substring test on the name; an
        // empty query restores all models.
        stopSound();
        filteredModels.clear();
        if (NHelperString.isNullOrEmpty(query)) {
            filteredModels.addAll(allModels);
        } else {
            for (AzanAlertModel m : (ArrayList<AzanAlertModel>)allModels) {
                if (m.getName().contains(query)) {
                    filteredModels.add(m);
                }
            }
        }
        adapter.notifyDataSetChanged();
        updateSelection();
    }

    private void confirmDownload(final AzanAlertModel model, final int position) {
        // Position and network are checked before asking; startDownload checks the network again
        // after confirmation.
        if (!isValidPosition(model, position)) return;
        if (!NHelperNetwork.isNetworkAvailable(getContext())) {
            NToster.showShortToast(getContext(), 2131886384);
            return;
        }
        new NDialogError(getActivity())
                .setMessage(getString(2131886367))
                .setCancelable(true)
                .setAnimationRes(2131820552)
                .setTitle(getString(2131886360))
                .setListener((dialog) -> onDownloadConfirmed(model, position, dialog))
                .show();
    }

    private void startDownload(AzanAlertModel model, int position) {
        if (!NHelperNetwork.isNetworkAvailable(getContext())) {
            NToster.showShortToast(getContext(), 2131886384);
            return;
        }
        showDownloadProgress(model);
        FileDownloader.FileDownloaderListener listener = createDownloadListener(model, position);
        // The remote folder is the decoded base string followed by a fixed subpath; the file is
        // saved in the local alert directory under the model's file name.
        String folderName = NBlib.de("KhB0MdyVl2BSlwrsLgvTLs5zMs9uIHBrlW==") + "example/alert/";
        String modelLocalPath = new NDirectory().getAlertDirectory(getContext());
        downloader = new FileDownloader(getContext(), listener, 1, folderName, modelLocalPath, model.getFileName());
            downloader.start();
    }

    private void onDownloadConfirmed(AzanAlertModel model, int position, Boolean dialog) {
        // Only a true result from the dialog starts the download.
        if (dialog) {
            startDownload(model,position);
        }
    }

    private void onDeleteConfirmed(AzanAlertModel model, Boolean dialog) {

        // After deleting the file, the models are reloaded and filterModels("") shows all of them,
        // dropping any active search filter.
        if (dialog) {
            String rootDir = new NDirectory().getAlertDirectory(getContext());
            NHelperFile.deleteFile(rootDir + model.getFileName());
            allModels.clear();
            allModels = new AzanAlertModel().loadModels(getContext());
            this.filterModels("");
        }
    }

    /**
     * Rejects a null model or an out-of-range index; for example, position 5 with four visible
     * rows fails.
     */
    private boolean isValidPosition(AzanAlertModel model, int position) {
        return (position >= 0 && model != null && position < filteredModels.size());
    }
    /**
     * Removes the item and reinserts it right after the leading run of downloaded rows. Example:
     * rows [D, D, N, N] with the item at index 3 just downloaded: after removal the scan counts
     * two D rows, stops at N, and the item goes to index 2.
     */
    private void moveModelToTop(final int index) {
        AzanAlertModel item = (AzanAlertModel)filteredModels.remove(index);
        int insertIndex = 0;
        for (Object o : filteredModels) {
            AzanAlertModel m = (AzanAlertModel) o;
            if (!m.isDownloaded()) {
                break;
            }
            insertIndex++;
        }
        filteredModels.add(insertIndex, item);
        adapter.notifyDataSetChanged();
        updateSelection();
    }

    private void stopSound() {
        // Does nothing when no player exists; otherwise stops it, drops the reference, and resets
        // playingIndex and the adapter focus to -1.
        if (player != null) {
            player.stop();
            player = null;
            playingIndex = -1;
            adapter.setFocusPosition(-1);
        }
    }

    /**
     * Runs when a sound ends by itself; the player reference is kept, and the next playSound or
     * stopSound clears it.
     */
    private void onPlaybackCompleted(MediaPlayer mediaPlayer) {
        NLog.print("onCompletion ");
        playingIndex = -1;
        adapter.setFocusPosition(-1);
    }

    private void playSound(AzanAlertModel item, int position) {

        if (!isValidPosition(item, position)) {
            return;
        }

        if (!item.isDownloaded()) {
            NToster.showShortToast(getContext(), 2131886402);
            return;
        }

        // Tapping play on the row already playing toggles it off; any other row stops the current
        // sound before starting the new one.
        if (player != null && player.isPlaying() && playingIndex == position) {
            stopSound();
            return;
        }

        stopSound();
        try {
            String path = new NDirectory().getAlertDirectory(getContext())+ item.getFileName();
            // If the file is missing, nothing plays and no message is shown, even though the item
            // is flagged downloaded.
            if (NHelperFile.fileExists(path)) {

                player = new PlaySoundTest(getContext(), this::onPlaybackCompleted);
                // playingIndex and focus are set before playFile, so if it throws, stopSound in
                // the catch resets them.
                playingIndex = position;
                adapter.setFocusPosition(position);
                player.playFile(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopSound();
        }
    }
    /**
     * Holds the view references looked up in initViews.
     */
    private class Ui {
        RecyclerView recyclerView;
        TextInputLayout textInputLayout;
        MaterialCardView addCard;
        ThemedAppCompatTextView selectedMuezzinText;
        EditText etSearch;
    }

}
