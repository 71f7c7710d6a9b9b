/*
 * Shows an informational dialog, either centered or as a Material bottom sheet depending on
 * useBottomSheet, with a title, a message and an optional row of up to two buttons. The setters
 * chain, and show() does all the view work. It inflates the layout, applies the text, size, color
 * and optional font, hooks the back key when the dialog is not cancelable, and then decides which
 * buttons appear. Both buttons only dismiss the dialog, and no result is reported to the caller.
 */
package ir.obsanor.ui.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;

import info.bramevik.framework.helper.NHelperString;
import info.bramevik.framework.helper.NHelperTextSize;
import info.bramevik.framework.helper.NHelperView;
import info.bramevik.framework.helper.NUtilities;

import ir.obsanor.theme.utils.ThemeUtils;
import ir.obsanor.R;

public class NDialogInfo {
    private Activity activity;
    private String message;
    private String title;
    private String primaryText;
    private Dialog dialog;
    /**
     * show() parses this with Color.parseColor, so it must be a color string.
     */
    private String textColor = "#424242";
    private String fontPath = "";
    /**
     * Zero means resolve a default in show(); the resolved value is kept for later calls.
     */
    private int textSize = 0;
    private boolean cancelable = true;
    /**
     * These flags are read only in show(). With both button flags false, the whole button row is
     * hidden.
     */
    private boolean useBottomSheet = false;
    private boolean showPrimaryButton = false;
    private boolean showSecondaryButton = false;

    public NDialogInfo setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public NDialogInfo(Activity activity){
        this.activity = activity;
    }

    public NDialogInfo setMessage(String message) {
        this.message = message;
        return this;
    }



    public NDialogInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public void show(){
        if (activity == null)
            return;
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            // Both branches receive the same content layout, so only the kind of window differs.
            if (this.useBottomSheet)
                this.dialog = new BottomSheetDialog(activity,2131951926);
            else
                this.dialog = new Dialog(activity,2131951925);
            this.dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            this.dialog.setContentView(2131558582);
            this.dialog.setCancelable(cancelable);
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            // The width is 95% of the screen width, truncated, and the height wraps the content.
            this.dialog.getWindow().setLayout((int) (displayMetrics.widthPixels * 0.95), ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView title = (TextView) this.dialog.findViewById(R.id.title);
            TextView mess = (TextView) this.dialog.findViewById(R.id.content);
            LinearLayout buttonLayout = (LinearLayout) this.dialog.findViewById(R.id.button_view);
            MaterialButton button = (MaterialButton) this.dialog.findViewById(R.id.cancel);
            MaterialButton btnPrimary = (MaterialButton) this.dialog.findViewById(R.id.apply);

            title.setText(this.title);
            mess.setText(this.message);
            if (textSize == 0) {
                // The resource id and 16 are passed to NHelperTextSize, and setTextSizePx treats
                // whatever it returns as pixels.
                textSize = NHelperTextSize.getDimensionOr(activity, 2131166076, 16);
            }
            NUtilities.setTextSizePx(mess,textSize);
            mess.setTextColor(Color.parseColor(this.textColor));
            if (this.fontPath != null && !"".equals(fontPath)) {
                Typeface face = Typeface.createFromAsset(activity.getAssets(), this.fontPath);
                title.setTypeface(face);
                mess.setTypeface(face);
                btnPrimary.setTypeface(face);
                button.setTypeface(face);
            }

            // Back still dismisses a non-cancelable dialog, but through this listener; there is no
            // result callback, so nothing else is notified.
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
            if (showPrimaryButton || showSecondaryButton) {
                // The accent color is applied to both buttons whenever the row is shown, even to a
                // button that is hidden just below.
                int color = ThemeUtils.getThemeColor(activity, 2130968868);
                button.setStrokeColor(ColorStateList.valueOf(color));
                button.setTextColor(color);
                NHelperView.setBackgroundTint(btnPrimary, color);

                buttonLayout.setVisibility(View.VISIBLE);
                // GONE, not INVISIBLE, lets the remaining button take the freed space in the row.
                if (showPrimaryButton) {
                    btnPrimary.setVisibility(View.VISIBLE);
                    if (!NHelperString.isNullOrEmpty(primaryText)) {
                        btnPrimary.setText(primaryText);
                    }

                    btnPrimary.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // dialog is the field set by this show() call, so a click dismisses
                            // that instance.
                            dialog.dismiss();
                        }
                    });
                } else {
                    btnPrimary.setVisibility(View.GONE);

                }
                if (showSecondaryButton) {
                    button.setVisibility(View.VISIBLE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    button.setVisibility(View.GONE);
                }

            }
            else {
                // With no buttons requested, the row is removed entirely, so the message ends the
                // dialog.
                buttonLayout.setVisibility(View.GONE);
            }
            this.dialog.show();
        }
    }
    public interface OnResultListener {

    }
}
