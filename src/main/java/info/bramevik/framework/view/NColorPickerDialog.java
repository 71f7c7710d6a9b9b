/*
 * A colour chooser built entirely in code in the constructor, where one field, color, holds the
 * current choice. Swatch taps and slider drags both go through setColor, which updates that field,
 * the preview and all three sliders, so every control always shows the same opaque colour. The
 * sliders report changes only for user drags, which keeps setColor from looping back on itself.
 */
package info.bramevik.framework.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A small colour chooser: a grid of swatches and red/green/blue sliders around a preview. OK hands
 * the chosen colour (opaque) to the listener; Cancel hands back nothing.
 */
public class NColorPickerDialog extends Dialog {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * Sixteen colours in a four-column grid, so the swatches form four rows of four.
     */
    static final int[] SWATCHES = {
            0xFFFFFFFF, 0xFF9E9E9E, 0xFF424242, 0xFF000000,
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5,
            0xFF2196F3, 0xFF00BCD4, 0xFF009688, 0xFF00695C,
            0xFF4CAF50, 0xFFFFEB3B, 0xFFFF9800, 0xFF795548};

    private final OnColorSelectedListener listener;
    private int color;
    private final View preview;
    private final SeekBar[] channels = new SeekBar[3];

    public NColorPickerDialog(Context context, int initialColor, OnColorSelectedListener listener) {
        super(context);
        this.listener = listener;
        // The OR forces alpha to 255, so 0x00336699 becomes 0xFF336699 and a transparent start
        // can't reach the listener.
        this.color = initialColor | 0xFF000000;
        float dp = context.getResources().getDisplayMetrics().density;
        int pad = (int) (12 * dp);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);

        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        int size = (int) (40 * dp);
        for (int swatch : SWATCHES) {
            View v = new View(context);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(swatch);
            shape.setStroke((int) dp, Color.GRAY);
            v.setBackground(shape);
            v.setTag(swatch);
            // The lambda captures this swatch's own value, so each tile sets its own colour.
            v.setOnClickListener(x -> setColor(swatch));
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            lp.width = size;
            lp.height = size;
            lp.setMargins(pad / 3, pad / 3, pad / 3, pad / 3);
            grid.addView(v, lp);
        }
        LinearLayout.LayoutParams gridLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridLp.gravity = Gravity.CENTER_HORIZONTAL;
        root.addView(grid, gridLp);

        preview = new View(context);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size));

        int[] tints = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            SeekBar bar = new SeekBar(context);
            bar.setMax(255);
            bar.getProgressDrawable().setTint(tints[i]);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // setColor calls setProgress three times, and each call fires this listener
                    // with fromUser false. Without the check, setting red would rebuild the colour
                    // from the still-old green and blue and overwrite the new choice.
                    if (fromUser) {
                        setColor(Color.rgb(channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress()));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            channels[i] = bar;
            root.addView(bar);
        }

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> dismiss());
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            dismiss();
            if (this.listener != null) this.listener.onColorSelected(color);
        });
        // Zero width with weight 1 splits the row evenly; Cancel takes a copy of these params
        // rather than sharing the object.
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        buttons.addView(ok, half);
        buttons.addView(cancel, new LinearLayout.LayoutParams(half));
        root.addView(buttons);

        setContentView(root);
        // Runs last because setColor needs preview and all three channels already built; it moves
        // the sliders to the initial colour.
        setColor(color);
    }

    /**
     * All three sliders are set, so after a swatch tap a later drag starts from that swatch's red,
     * green and blue.
     */
    private void setColor(int newColor) {
        color = newColor | 0xFF000000;
        preview.setBackgroundColor(color);
        channels[0].setProgress(Color.red(color));
        channels[1].setProgress(Color.green(color));
        channels[2].setProgress(Color.blue(color));
    }
}
