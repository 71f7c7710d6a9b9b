/*
 * Builds and shows a two-button confirmation dialog over an Activity. Callers chain the setters,
 * each of which returns the same instance, to set title, message, button labels, text color and
 * cancelability, then call show(). show() inflates the layout, applies those values and wires the
 * buttons. Confirm reports true and cancel reports false to the optional listener before the
 * dialog is dismissed. When the dialog is not cancelable, the back key also reports false and
 * dismisses. The resource-id setters resolve their text immediately, so they do nothing while the
 * activity is null.
 */
package ir.obsanor.ui.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.bramevik.framework.helper.NHelperString;
import info.bramevik.framework.helper.NUtilities;
import ir.obsanor.R;

public class NDialogConfirm {
    private Activity activity;
    private String message;
    private String title;
    private Dialog dialog;
    /**
     * Kept as a string because show() passes it to Color.parseColor, which throws if the text is
     * not a color string.
     */
    private String textColor = "#424242";
    /**
     * Zero means unset: show() replaces it with a default dimension in pixels on first use and
     * keeps that value for later calls.
     */
    private int textSize = 0;
    /**
     * Empty labels leave the layout's own button text in place.
     */
    private String confirmText = "";
    private String cancelText = "";
    private String fontPath = "";
    private boolean cancelable = true;
    private  OnItemSelectedListener listener;


    public NDialogConfirm setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * The text is resolved now, not in show(); with a null activity the call is ignored and the
     * earlier value stays.
     */
    public NDialogConfirm setCancelText(int cancelText) {
        if (activity != null)
            this.cancelText = activity.getString(cancelText);
        return this;
    }

    public NDialogConfirm setConfirmText(int confirmText) {
        if (activity != null)
            this.confirmText = activity.getString(confirmText);
        return this;
    }

    /**
     * The resource is read as a string, so it must hold color text that Color.parseColor accepts
     * in show().
     */
    public NDialogConfirm setTextColor(int textColorRes) {
        if (activity != null)
            this.textColor = activity.getResources().getString(textColorRes);
        return this;
    }

    public NDialogConfirm(Activity activity){
        this.activity = activity;
    }
    public NDialogConfirm setMessage(int message) {
        if (activity != null) {
            this.message = activity.getString(message);
        }
        return this;
    }
    public NDialogConfirm setMessage(String message) {
        this.message = message;
        return this;
    }

    public NDialogConfirm setTitle(int title) {
        if (activity != null)
            this.title = activity.getString(title);
        return this;
    }
    public void show(){
        if (activity == null)
            return;
        // Nothing is shown while the activity is finishing or destroyed.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            // A new Dialog is created on every call and replaces the field, so the click handlers
            // below dismiss the most recent one.
            this.dialog = new Dialog(activity,2131951925);
            // requestFeature must run before setContentView, so the title bar is removed before
            // the layout is set.
            this.dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            this.dialog.setContentView(2131558579);
            this.dialog.setCancelable(cancelable);
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            // The width is 95% of the screen, truncated; a 1080-pixel display gives 1026 pixels.
            // The height follows the content.
            this.dialog.getWindow().setLayout((int) (displayMetrics.widthPixels * 0.95), ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout dialogHeader = (LinearLayout) this.dialog.findViewById(R.id.header_view);
            TextView title = (TextView) this.dialog.findViewById(R.id.title);
            TextView mess = (TextView) this.dialog.findViewById(R.id.content);
            Button btnConfirm = (Button) this.dialog.findViewById(R.id.apply);
            Button btnCancel = (Button) this.dialog.findViewById(R.id.cancel);

            title.setText(this.title);
            mess.setText(this.message);

            if (textSize == 0) {
                textSize = (int) activity.getResources().getDimension(2131166048);
            }
            // getDimension already returns pixels, so the size is applied as raw pixels.
            NUtilities.setTextSizePx(mess,textSize);
            mess.setTextColor(Color.parseColor(this.textColor));
            if (!NHelperString.isNullOrEmpty(confirmText)) {
                btnConfirm.setText(confirmText);
            }
            if (!NHelperString.isNullOrEmpty(cancelText)) {
                btnCancel.setText(cancelText);
            }
            // A typeface is loaded from assets only when a font path is set; otherwise the
            // layout's fonts remain.
            if (this.fontPath != null && !"".equals(fontPath)) {
                Typeface face = Typeface.createFromAsset(activity.getAssets(), this.fontPath);
                title.setTypeface(face);
                mess.setTypeface(face);
                btnConfirm.setTypeface(face);
                btnCancel.setTypeface(face);
            }
            // When the dialog is not cancelable, the back key is intercepted rather than ignored:
            // it reports false like the cancel button and still closes the dialog.
            if (!cancelable) {
                this.dialog.setOnKeyListener(new Dialog.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (listener != null)
                                listener.onItemSelected(false);
                            dialog.dismiss();
                            // Returning true consumes the back key, so the dialog's own cancel
                            // handling never sees it; other keys pass through.
                            return true;
                        }
                        return false;
                    }
                });
            }
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemSelected(true);
                    // Here dialog is the field, not a parameter, so this dismisses whichever
                    // instance show() created last.
                    dialog.dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemSelected(false);
                    dialog.dismiss();
                }
            });
            this.dialog.show();


        }

    }
    public interface OnItemSelectedListener {
        void onItemSelected(Boolean IsSelect);
    }
    public NDialogConfirm setListener(OnItemSelectedListener listener) {
        this.listener = listener;
        return this;
    }
}
