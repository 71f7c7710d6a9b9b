/*
 * Shows a dialog with a fixed title and message and plays an asset audio file while it is open.
 * Each show builds a fresh Dialog or BottomSheetDialog and a new player, styles the message text
 * and starts playback. Both close and the back-key handler stop playback and dismiss the dialog.
 * When the activity is a LifecycleOwner, the constructor adds an observer that calls close when
 * the activity is destroyed. The result listener is called only from the back key.
 */
package ir.obsanor.ui.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import info.bramevik.framework.helper.NHelperTextSize;
import info.bramevik.framework.helper.NUtilities;

import ir.obsanor.R;
import ir.obsanor.playSound.PlaySoundTest;

public class DialogAyatolkorsi {
    private Activity activity;
    /**
     * Parsed with Color.parseColor for the message text on every show.
     */
    private String textColor = "#424242";
    /**
     * A null or empty path keeps the layout's default typeface.
     */
    private String fontPath = "";
    /**
     * Zero means not yet resolved; show fills it from the textSize16 dimension and keeps the value
     * for later shows.
     */
    private int textSize = 0;
    private boolean bottomSheet = false;
    private OnResultListener resultListener;
    private Dialog dialog;
    private PlaySoundTest playSound;


    public DialogAyatolkorsi(Activity activity) {
        this.activity = activity;
        // The recitation stops and the dialog closes when the activity is destroyed.
        if (activity instanceof LifecycleOwner) {
            ((LifecycleOwner) activity).getLifecycle().addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onDestroy(@NonNull LifecycleOwner owner) {
                    close();
                }
            });
        }
    }

    public DialogAyatolkorsi setOnResultListener(OnResultListener resultListener) {
        this.resultListener = resultListener;
        return this;
    }

    public interface OnResultListener {
        public void onResult();
    }

    public void show() {
        if (activity == null) return;
        // Nothing is shown for an activity that is finishing or destroyed, so no window is added
        // to it.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // A new player is created on every show. It is stopped by the back key in
        // handleKeyEvent, by a later show, or when the activity is destroyed.
        close();
        playSound = new PlaySoundTest(activity);
        if (bottomSheet) {
            dialog = new BottomSheetDialog(activity, R.style.bottomSheetDialogTheme);
        } else {
            dialog = new Dialog(activity, R.style.appDialogTheme);
        }

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_ayat_al_korsi);
        // Not cancelable, so touches outside and the default back handling do not close it; the
        // dialog closes through handleKeyEvent or close.
        dialog.setCancelable(false);

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // For example, a screen 1080 pixels wide gives a dialog 1026 pixels wide; the height wraps
        // the content.
        int dialogWidth = (int) (displayMetrics.widthPixels * 0.95); // 95% of screen width
        dialog.getWindow().setLayout(dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView appDialogTitle = dialog.findViewById(R.id.appDialogTitle);
        TextView appDialogMessage = dialog.findViewById(R.id.appDialogMessage);
        appDialogTitle.setText(activity.getString(R.string.ayatAlKorsiTitle));
        appDialogMessage.setText(activity.getString(R.string.ayatAlKorsiMessage));


        if (textSize == 0)
            textSize = NHelperTextSize.getDimensionOr(activity, R.dimen.textSize16, 16);

        NUtilities.setTextSizePx(appDialogMessage, textSize);
        appDialogMessage.setTextColor(Color.parseColor(textColor));
        if (fontPath != null && !"".equals(fontPath)) {
            Typeface fontFa = Typeface.createFromAsset(activity.getAssets(), fontPath);
            appDialogTitle.setTypeface(fontFa);
            appDialogMessage.setTypeface(fontFa);
        }

        dialog.setOnKeyListener((dialog, keyCode, event) -> handleKeyEvent(dialog, keyCode, event));
        dialog.show();
        toggleSound(true);
    }

    /** Stops the recitation and closes the dialog if it is open. */
    private void close() {
        // Playback is stopped only while a dialog is still showing; a dialog that was already
        // dismissed is left alone.
        if (dialog != null && dialog.isShowing()) {
            toggleSound(false);
            dialog.dismiss();
        }
    }

    private void toggleSound(Boolean isPlay) {
        if (playSound == null) return;
        if (!isPlay) {
            playSound.stop();
            return;
        }
        playSound.playAsset("ayatolkorsi.mp3");
    }

    /**
     * The back key calls the listener before stopping playback and dismissing, and returns true to
     * consume the key; any other key returns false so that default handling runs.
     */
    private boolean handleKeyEvent(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // اکشن دلخواه شما برای کلید بک
            if (resultListener != null) {
                resultListener.onResult();
            }
            toggleSound(false);
            dialog.dismiss();
            return true;
        }
        return false;
    }
}
