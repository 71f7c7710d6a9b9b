/*
 * Shows one promotion dialog built from a StructureMeltefen and routes a tap on it to
 * HandleOnclick. show creates the dialog at 95 percent of screen width and fills the image, title
 * and button only when the matching fields are non-empty. It then reports a view with the tracking
 * ID and attaches one click handler. Both click handlers pass the same structure to
 * HandleOnclick.onItemClick and then dismiss the dialog, so show must run before any click.
 */
package ir.meltefen;

import ir.obsanor.ui.customview.ImageLoaderCustomView;

import ir.obsanor.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MeltefenDialog {
    private Activity activity;
    private Dialog dialog;
    private StructureMeltefen structure;
    /**
     * Title text color as a hex string parsed with Color.parseColor; the text size applies to both
     * the title and the button.
     */
    private String textColor = "#424242";
    private int textSize = 14;
    private boolean cancelable = true;

    public MeltefenDialog(Activity activity, StructureMeltefen structure_meltefen) {
        this.activity = activity;
        this.structure = structure_meltefen;
    }

    private void onPositiveClick(View view) {
        if (DebugSettings.logPopup) {
            Log.i("MELTEFEN", "popup onclick " + structure.getActionUrl());
        }
        HandleOnclick.onItemClick(activity, structure, false);
        dialog.dismiss();
    }

    private void onImageClick(View view) {
        if (DebugSettings.logPopup) {
            Log.i("MELTEFEN", "popup onclick " + structure.getActionUrl());
        }
        HandleOnclick.onItemClick(activity, structure, false);
        dialog.dismiss();
    }


    public void show() {
        // Each call makes a new dialog, and the click handlers dismiss whichever dialog the last
        // call stored.
        dialog = new Dialog(activity);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.meltefen_dialog_info);
        dialog.setCancelable(cancelable);

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // A 1080-pixel-wide screen gives 1026 pixels; the height follows the content.
        int width = (int) (displayMetrics.widthPixels * 0.95);
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(width, height);

        TextView tvTitle = dialog.findViewById(R.id.tvMeltefen);
        ImageLoaderCustomView imgView = dialog.findViewById(R.id.imgMeltefen);
        LinearLayout llSelect = dialog.findViewById(R.id.llMeltefenSelect);
        TextView tvPositive = dialog.findViewById(R.id.tvBtnPositive);

        if (!HelperUtil.isEmpty(structure.getImageUrl())) {
            if (imgView != null) {
                HelperImageLoader.getInstance().loadImage(activity, structure.getImageUrl(), imgView);
                imgView.setVisibility(View.VISIBLE);
            }
        }

        // Text size, font and button text are set only when a title exists, so without a title the
        // button row stays hidden even if button text is present. A missing font asset is printed,
        // and the views keep their default typeface.
        if (!HelperUtil.isEmpty(structure.getTitle())) {
            tvTitle.setText(structure.getTitle());
            tvTitle.setTextColor(Color.parseColor(textColor));
            tvTitle.setVisibility(View.VISIBLE);
            tvPositive.setTextSize(textSize);
            tvTitle.setTextSize(textSize);
            try {
                Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/BShabnam.ttf");
                tvTitle.setTypeface(typeface);
                tvPositive.setTypeface(typeface);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (!HelperUtil.isEmpty(structure.getButtonText())) {
                tvPositive.setText(structure.getButtonText());
                llSelect.setVisibility(View.VISIBLE);
            }
        } else {
            tvTitle.setVisibility(View.GONE);
            llSelect.setVisibility(View.GONE);
        }

        // Called on every show, before the dialog becomes visible.
        HandleOnclick.sendView(activity, structure.getTrackingId(), false);

        if (!cancelable) {
            // Only reached when the dialog is not cancelable; there the back key still dismisses
            // it and the event is consumed.
            dialog.setOnKeyListener(
                    new Dialog.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface arg0, int keyCode,
                                             KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                arg0.dismiss();
                                return true;
                            }
                            return false;
                        }
                    });
        }
        // The image URL decides the tap target: with no image the button is clickable, otherwise
        // only the image is and the button gets no listener.
        if (HelperUtil.isEmpty(structure.getImageUrl())) {
            tvPositive.setOnClickListener(view -> {
                onPositiveClick(view);
            });
        } else {
            imgView.setOnClickListener(view -> {
                onImageClick(view);
            });
        }
        dialog.show();
    }
}
