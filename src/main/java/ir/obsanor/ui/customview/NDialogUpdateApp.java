/*
 * Chained setters store the message, the button texts and the listener, and show() inflates
 * dialog_update_app into a title-less Dialog and fills it. Either button goes through onResult,
 * which closes the dialog before passing true or false on. show() reads the message and the texts
 * when it runs, but the listener field is read only at click time, so a listener set after show()
 * still gets the result.
 */
package ir.obsanor.ui.customview;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import ir.obsanor.R;

/**
 * The server's update notice (AppStatusManager): its message and one or two buttons. The positive
 * button reports true, the negative one false; a negative text left unset leaves one button. It
 * closes only through its buttons.
 */
public class NDialogUpdateApp {

    public interface OnResultListener {
        void onResult(Boolean state);
    }

    private final Activity activity;
    private String message = "";
    private int positiveText;
    private int negativeText;
    private OnResultListener listener;

    public NDialogUpdateApp(Activity activity) {
        this.activity = activity;
    }

    public NDialogUpdateApp setMessage(String message) {
        this.message = message;
        return this;
    }

    public NDialogUpdateApp setListener(OnResultListener listener) {
        this.listener = listener;
        return this;
    }

    public NDialogUpdateApp setPositiveText(int positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public NDialogUpdateApp setNegativeText(int negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public void show() {
        // A finishing or destroyed activity cannot host a window, so show() returns quietly and
        // the listener never hears anything.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_update_app);
        // Back presses and outside touches cannot close it, so a result only ever comes from a
        // button.
        dialog.setCancelable(false);

        ((TextView) dialog.findViewById(R.id.tvUpdateMessage)).setText(message);
        Button btnPositive = dialog.findViewById(R.id.btnUpdatePositive);
        Button btnNegative = dialog.findViewById(R.id.btnUpdateNegative);
        // positiveText is a string resource id with no default, so it has to be set before show().
        btnPositive.setText(positiveText);
        btnPositive.setOnClickListener(view -> onResult(dialog, true));
        // Resource ids are positive, so the unset default 0 hides the negative button and leaves
        // the positive one alone.
        if (negativeText > 0) {
            btnNegative.setText(negativeText);
            btnNegative.setOnClickListener(view -> onResult(dialog, false));
        } else {
            btnNegative.setVisibility(View.GONE);
        }
        dialog.show();
    }

    private void onResult(Dialog dialog, boolean state) {
        dialog.dismiss();
        // With no listener the dialog still closes.
        if (listener != null) listener.onResult(state);
    }
}
