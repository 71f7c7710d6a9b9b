/*
 * startRippleAnimation() runs an endless 3-second linear animator, and its value from 0 to 1
 * becomes phase. Each update invalidates the view so onDraw repaints. onDraw draws RINGS circles,
 * each a third of a cycle apart, growing from the centre to half the smaller side while they fade.
 * Detaching the view cancels the animator.
 */
package ir.obsanor.ui.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import ir.obsanor.R;
import ir.obsanor.theme.utils.ThemeUtils;

/**
 * Layout that draws rings spreading out from its centre behind its children, in the theme's
 * primary colour, once startRippleAnimation() has been called.
 */
public class RippleBackground extends RelativeLayout {
    private static final int RINGS = 3;
    private static final long DURATION = 3000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public RippleBackground(Context context) {
        this(context, null);
    }

    public RippleBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layouts skip onDraw by default; without this line no rings would be drawn.
        setWillNotDraw(false);
        paint.setColor(ThemeUtils.getThemeColor(context, R.attr.colorPrimary));
    }

    public void startRippleAnimation() {
        // A second call while the animator runs is ignored, so animators never stack. After a
        // detach has cancelled it, a new call starts a fresh one.
        if (animator != null && animator.isRunning())
            return;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null)
            animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn before the first start, so the layout shows only its children.
        if (animator == null)
            return;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < RINGS; i++) {
            // Example with phase 0.8: the rings get t = 0.8, 0.133 and 0.467, so a ring restarts
            // at the centre once every second.
            float t = (phase + i / (float) RINGS) % 1f;
            // Alpha falls from 160 at the centre to 0 at the outer edge; for example, t 0.25 gives
            // 120.
            paint.setAlpha((int) (160 * (1f - t)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * t, paint);
        }
    }
}
