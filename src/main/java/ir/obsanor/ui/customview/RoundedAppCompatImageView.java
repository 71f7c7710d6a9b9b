/*
 * On each draw, onDraw rebuilds a rounded-rectangle path over the view's current size. It clips
 * the canvas to that path and lets the image view draw inside the clip.
 */
package ir.obsanor.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view whose picture is clipped to rounded corners (8 dp radius), as the theme picker
 * shows its pictures and textures.
 */
public class RoundedAppCompatImageView extends AppCompatImageView {
    /**
     * The path and the rectangle are reused from draw to draw, so onDraw allocates nothing.
     */
    private final Path clip = new Path();
    private final RectF bounds = new RectF();
    private final float radius;

    public RoundedAppCompatImageView(Context context) {
        this(context, null);
    }

    public RoundedAppCompatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 8 dp in pixels, fixed at construction: 16 px at density 2.0.
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // save and restore stop the clip from carrying over to whatever draws on the canvas
        // afterwards.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
