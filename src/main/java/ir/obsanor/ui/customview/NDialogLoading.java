/*
 * Shows a loading dialog with an optional message and a progress image, and lets the caller close
 * it through dismiss(). show() builds a new Dialog on every call and keeps only the latest in the
 * field, so dismiss() closes that one. Before the first show(), dismiss() does nothing. The dialog
 * is not cancelable by default, and in that case the back key is intercepted and closes the dialog
 * directly.
 */
package ir.obsanor.ui.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import info.bramevik.framework.helper.NHelperString;

import java.util.Objects;
import ir.obsanor.R;

public class NDialogLoading {
    private Activity activity;
    private Dialog dialog;
    private boolean showProgress = true;
    /**
     * With the default of false, the dialog stays until dismiss() or the back key, unless the
     * caller enables canceling.
     */
    private boolean cancelable = false;
    /**
     * An empty message hides the text view instead of showing blank space.
     */
    private String message = "";

    public NDialogLoading(Activity activity) {
        this.activity = activity;
    }

    public void dismiss(){
        // dialog is null until show() has run, so this check turns an early call into a no-op.
        if (dialog != null)
            dialog.dismiss();
    }

    public NDialogLoading setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public void show(){
        if (activity == null)
            return;
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            this.dialog = new Dialog(this.activity);
            // requireNonNull fails at once if the dialog has no window. The feature must be
            // requested before setContentView.
            Objects.requireNonNull(this.dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
            this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            this.dialog.getWindow().setWindowAnimations(2131951924);
            this.dialog.setContentView(2131558583);
            this.dialog.setCancelable(cancelable);
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            // The width is 95% of the screen width, truncated; for example 1440 pixels gives 1368.
            // The height follows the content.
            this.dialog.getWindow().setLayout((int) (displayMetrics.widthPixels * 0.95), ViewGroup.LayoutParams.WRAP_CONTENT);

            TextView mess = dialog.findViewById(R.id.txtMessage);
            ImageView progressBar = dialog.findViewById(R.id.progressBar);
            if (!NHelperString.isNullOrEmpty(this.message))
                mess.setText(this.message);
            mess.setVisibility(!NHelperString.isNullOrEmpty(this.message)? View.VISIBLE : View.GONE);
            // The progress image follows showProgress, which starts as true.
            progressBar.setVisibility(this.showProgress? View.VISIBLE : View.GONE);
            // Even when not cancelable, back is consumed here and closes the dialog, so a loading
            // dialog can always be left with the back key.
            if (!cancelable) {
                this.dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                });
            }
            this.dialog.show();
        }



    }
}
