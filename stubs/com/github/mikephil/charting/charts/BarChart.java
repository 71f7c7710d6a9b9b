/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no Maven repository here
 * serves: only the members the app calls, under the library's names. A bar chart view: one bar per entry at its x index, scaled to the
 * largest value, with the value above each bar and the x axis labels below.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends View {
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private boolean drawValueAboveBar = true;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setColor(0xFF424242);
    }

    /**
     * Ignored in this stub; in MPAndroidChart, true draws a grey area behind each bar up to the
     * maximum value.
     */
    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /**
     * Ignored in this stub, which handles no touch input; in MPAndroidChart, true makes pinch zoom
     * scale both axes together.
     */
    public void setPinchZoom(boolean enabled) {
    }

    /**
     * Ignored in this stub; MPAndroidChart zooms in on a double tap while this is enabled.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public BarData getData() {
        return data;
    }

    public void setData(BarData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        if (data != null)
            data.notifyDataChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null || data.getDataSetCount() == 0)
            return;
        float text = textPaint.getTextSize();
        float top = text * 1.5f, bottom = getHeight() - text * 1.5f;
        float min = Math.min(0f, axisLeft.getAxisMinimum(data.getYMin()));
        float range = Math.max(data.getYMax() - min, 1f);
        int slots = 0;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++)
                slots = Math.max(slots, (int) set.getEntryForIndex(i).getX() + 1);
        }
        float slot = getWidth() / (float) Math.max(slots, 1);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            IBarDataSet set = data.getDataSetByIndex(s);
            barPaint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float cx = (e.getX() + 0.5f) * slot;
                float y = bottom - (e.getY() - min) / range * (bottom - top);
                canvas.drawRect(cx - slot * 0.35f, y, cx + slot * 0.35f, bottom, barPaint);
                if (drawValueAboveBar && data.getValueFormatter() != null)
                    canvas.drawText(data.getValueFormatter().getFormattedValue(e.getY()), cx, y - text * 0.3f, textPaint);
                if (xAxis.isEnabled() && xAxis.getValueFormatter() != null)
                    canvas.drawText(xAxis.getValueFormatter().getFormattedValue(e.getX()), cx, getHeight() - text * 0.3f, textPaint);
            }
        }
    }
}
