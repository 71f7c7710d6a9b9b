/*
 * Builds and shows an error dialog with an optional Lottie animation, a title, a message and up to
 * two buttons, configured through chained setters before show(). The constructor reads the text
 * size and message color from resources once. show() creates the window, then bindViews fills each
 * view, colors the buttons from a theme attribute, applies an optional font and, for
 * non-cancelable dialogs, hooks the back key. The apply button reports true, and the cancel button
 * or an intercepted back key reports false, to the listener before the dialog is dismissed. An
 * empty title or message hides that view.
 */
package ir.obsanor.ui.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;

import info.bramevik.framework.helper.NHelperString;
import info.bramevik.framework.helper.NUtilities;
import ir.obsanor.R;

public class NDialogError {

    private final Activity activity;
    private Dialog dialog;
    /**
     * loadAnimation plays any nonzero value; zero leaves the animation view empty.
     */
    private int animationRes = 2131820550;
    /**
     * textColor and textSize are filled by initDefaults in the constructor and stay 0 when the
     * activity is null.
     */
    private int textColor;
    private int textSize;
    private String message = "";
    private String title = "";
    private String confirmText = "";
    private String cancelText = "";
    private String fontPath = "";
    private boolean cancelable = true;
    /**
     * When false, the cancel button is made invisible but keeps its space in the layout.
     */
    private boolean showSecondButton = true;
    private OnItemSelectedListener listener;



    public NDialogError(Activity activity) {
        this.activity = activity;
        initDefaults();
    }





    public NDialogError setAnimationRes(int animationRes) {
        this.animationRes = animationRes;
        return this;
    }

    public NDialogError setTitle(int resId) {
        // With a null activity the title becomes empty, which later hides the title view.
        this.title = (this.activity != null) ? this.activity.getString(resId) : "";
        return this;
    }

    public NDialogError setTitle(String title) {
        // Null is stored as empty; in both cases bindTitle hides the title view.
        this.title = (title != null) ? title : "";
        return this;
    }

    public NDialogError setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public NDialogError setListener(OnItemSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public NDialogError setConfirmText(int confirmTextId) {
        this.confirmText = (activity != null) ? activity.getString(confirmTextId) : "";
        return this;
    }

    public NDialogError setShowSecondButton(boolean showSecondButton) {
        this.showSecondButton = showSecondButton;
        return this;
    }

    public NDialogError setMessage(int resId) {
        this.message = (this.activity != null) ? this.activity.getString(resId) : "";
        return this;
    }

    public NDialogError setMessage(String message) {
        this.message = (message != null) ? message : "";
        return this;
    }

    public void show() {
        if (activity == null || activity.isFinishing() || activity.isDestroyed())
            return;

        // dialog must be assigned before bindViews, because attachKeyListener and both click
        // handlers read this field rather than a parameter.
        dialog = createDialog();
        bindViews(dialog);
        dialog.show();
    }


    private void initDefaults() {
        if (activity == null)
            return;

        // getDimension returns pixels, which bindMessage applies unchanged through setTextSizePx.
        textSize = (int) activity.getResources()
                .getDimension(2131166048);

        textColor = activity.getResources()
                .getColor(2131101008);
    }

    private Dialog createDialog() {
        Dialog dialog = new Dialog(activity, 2131951925);

        Window w = dialog.getWindow();
        // The feature must be requested before setContentView in the next steps, or the framework
        // rejects it.
        w.requestFeature(Window.FEATURE_NO_TITLE);
        w.setBackgroundDrawableResource(android.R.color.transparent);

        dialog.setContentView(2131558580);
        dialog.setCancelable(cancelable);

        applyDialogSize(dialog);
        return dialog;
    }

    private void applyDialogSize(Dialog dialog) {
        DisplayMetrics metrics = activity.getResources()
                .getDisplayMetrics();

        // 95% of the screen width, truncated; for example 720 pixels gives 684. The height wraps
        // the content.
        dialog.getWindow().setLayout(
                (int) (metrics.widthPixels * 0.95),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }

    private void bindViews(Dialog dialog) {

        LottieAnimationView animationView =
                dialog.findViewById(R.id.animationEmptyState);
        TextView contentText =
                dialog.findViewById(R.id.content);
        TextView titleText =
                dialog.findViewById(R.id.title);
        MaterialButton apply =
                dialog.findViewById(R.id.apply);
        MaterialButton cancel =
                dialog.findViewById(R.id.cancel);

        loadAnimation(animationView);

        bindMessage(contentText);
        bindTitle(titleText);
        bindButtons(apply, cancel);
        styleButtons(apply, cancel);

        applyTypeface(contentText, titleText, apply, cancel);

        // This runs last, after show() has stored the dialog in the field that the key listener
        // needs.
        attachKeyListener();
    }

    private void loadAnimation(LottieAnimationView view) {
        if (animationRes != 0) {
            view.setAnimation(animationRes);
            view.playAnimation();
        }
    }

    private void bindMessage(TextView contentText) {

        if (!NHelperString.isNullOrEmpty(message)) {
            contentText.setText(message);
            contentText.setVisibility(View.VISIBLE);
        } else {
            contentText.setVisibility(View.GONE);
        }

        // The pixel size and the color int from initDefaults are applied whether or not the
        // message is visible.
        NUtilities.setTextSizePx(contentText, textSize);
        contentText.setTextColor(textColor);
    }

    private void bindTitle(TextView titleText) {

        if (!NHelperString.isNullOrEmpty(title)) {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.GONE);
        }
    }

    private void bindButtons(MaterialButton apply, MaterialButton cancel) {

        if (!NHelperString.isNullOrEmpty(confirmText)) {
            apply.setText(confirmText);
        }

        // The apply button is always wired; confirmText only replaces its label when non-empty.
        apply.setOnClickListener(v -> onConfirmClick(v));

        // INVISIBLE rather than GONE keeps the cancel button's space, so the apply button stays in
        // place when the second button is turned off.
        cancel.setVisibility(showSecondButton
                ? View.VISIBLE
                : View.INVISIBLE);

        if (!NHelperString.isNullOrEmpty(cancelText)) {
            cancel.setText(cancelText);
        }

        cancel.setOnClickListener(v -> onCancelClick(v));
    }

    private void styleButtons(MaterialButton apply, MaterialButton cancel) {

        // One accent color from the theme attribute drives both buttons: it fills apply and
        // outlines and colors the text of cancel.
        int accentColor =
                resolveThemeColor(activity,
                        2130968868);

        setBackgroundTint(apply, accentColor);

        cancel.setStrokeColor(
                ColorStateList.valueOf(accentColor));

        cancel.setTextColor(accentColor);
    }

    private void setBackgroundTint(View view, int color) {
        view.setBackgroundTintList(
                ColorStateList.valueOf(color));
    }

    private int resolveThemeColor(Context context,
                                  int attr) {

        // A fresh TypedValue has data 0, so no style id is given and the attribute is read from
        // the context's theme.
        TypedArray ta = context.obtainStyledAttributes(
                new TypedValue().data,
                new int[]{attr});

        // If the theme does not define the attribute, the default 0 is returned, which is a fully
        // transparent color.
        int color = ta.getColor(0, 0);
        // recycle hands the TypedArray back for reuse, so it must come after the color has been
        // read.
        ta.recycle();
        return color;
    }

    private void applyTypeface(View... views) {

        // An empty or null path skips asset loading and keeps the layout's fonts.
        if (NHelperString.isNullOrEmpty(fontPath))
            return;

        Typeface face =
                Typeface.createFromAsset(
                        activity.getAssets(),
                        fontPath);

        // Each view that is a text view gets the face; other views are skipped.
        for (View v : views) {

            if (v instanceof TextView)
                ((TextView) v).setTypeface(face);

            else if (v instanceof MaterialButton)
                ((MaterialButton) v).setTypeface(face);
        }
    }

    private void attachKeyListener() {

        // Cancelable dialogs keep the default back behavior, which closes the dialog without
        // calling the listener, because no cancel listener is set.
        if (cancelable)
            return;

        dialog.setOnKeyListener((d, keyCode, event) -> {

            // Back is consumed and reported as false, so it acts like the cancel button even
            // though setCancelable(false) was applied.
            if (keyCode == KeyEvent.KEYCODE_BACK) {

                if (listener != null)
                    listener.onItemSelected(false);

                d.dismiss();
                return true;
            }
            return false;
        });
    }

    private void onConfirmClick(View v) {

        // The listener runs before dismissal, so any work it starts begins while this dialog is
        // still on screen.
        if (listener != null)
            listener.onItemSelected(true);

        dialog.dismiss();
    }

    private void onCancelClick(View v) {

        if (listener != null)
            listener.onItemSelected(false);

        dialog.dismiss();
    }


    public interface OnItemSelectedListener {
        void onItemSelected(Boolean selected);
    }
}
