/*
 * Draws a grey-outlined circle centred in the view, with an optional fill. Every constructor calls
 * initPaints, which builds a 2-pixel stroke paint and a transparent fill paint. The setters change
 * those paints and call invalidate so that onDraw repaints with them.
 */
package ir.obsanor.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {
    private Paint fillPaint;
    private Paint strokePaint;

    public CircleView(Context context) {
        super(context);
        initPaints();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor("#BDBDBD"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);

        fillPaint = new Paint();
        fillPaint.setColor(Color.TRANSPARENT);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The circle fits the shorter side: a 100x60 view gives radius 30. Integer division also
        // drops the fraction of the centre, so width 101 puts cx at 50.
        int radius = Math.min(width, height) / 2;
        float cx = width / 2;
        float cy = height / 2;

        float strokeWidth = strokePaint.getStrokeWidth();

        // رسم دایره با رنگ پس‌زمینه و حاشیه
        canvas.drawCircle(cx, cy, radius - strokeWidth / 2, fillPaint);
        // Both circles shrink by half the stroke width because the stroke is centred on the path.
        // With radius 30 and width 2 it spans 28 to 30 and stays inside the view.
        canvas.drawCircle(cx, cy, radius - strokeWidth / 2, strokePaint);
    }

    /**
     * Recolours only the fill paint; the view's own background is not changed.
     */
    @Override
    public void setBackgroundColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    public void setStrokeWidth(float width) {
        strokePaint.setStrokeWidth(width);
        invalidate();
    }
}
