/*
 * Stand-in for MPAndroidChart v3.0.x's HorizontalBarChart (the library is not served by any
 * registry). A small working chart view: it keeps the data, axes and legend it is given and draws
 * plain horizontal stacked bars, one row per entry, with the row labels of the x axis's formatter
 * and the value labels of the data set's formatter. No animation or gesture engine.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class HorizontalBarChart extends View {
    private BarData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis left = new YAxis(), right = new YAxis();
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler(this);
    private String noDataText = "No chart data available.";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return left; }
    public YAxis getAxisRight() { return right; }
    public Legend getLegend() { return legend; }
    public Description getDescription() { return description; }
    public ViewPortHandler getViewPortHandler() { return viewPortHandler; }
    public BarData getData() { return data; }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public void clear() {
        data = null;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
        invalidate();
    }

    /**
     * These calls do nothing in this stub; in MPAndroidChart fitScreen resets the zoom,
     * notifyDataSetChanged recomputes the axis ranges, animateY animates the bars and the gesture
     * listener receives touch callbacks.
     */
    public void fitScreen() { }
    public void notifyDataSetChanged() { }
    public void setVisibleXRangeMaximum(float max) { }
    public void setDrawBarShadow(boolean enabled) { }
    public void setDrawValueAboveBar(boolean enabled) { }
    public void setFitBars(boolean enabled) { }
    public void animateY(int millis) { }
    public void setOnChartGestureListener(OnChartGestureListener listener) { }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.BLACK);
        paint.setTextSize(28);
        if (data == null || data.getDataSets().isEmpty()) {
            canvas.drawText(noDataText, 10, 40, paint);
            return;
        }
        // Only the first data set is drawn, and rows follow entry index rather than x value;
        // MPAndroidChart draws every set and places each bar at its x.
        BarDataSet set = data.getDataSets().get(0);
        float max = 0;
        for (int i = 0; i < set.getEntryCount(); i++) max = Math.max(max, set.getEntryForIndex(i).getY());
        float labelWidth = getWidth() / 3f, rowHeight = 48, scale = max > 0 ? (getWidth() - labelWidth - 80) / max : 0;
        for (int i = 0; i < set.getEntryCount(); i++) {
            BarEntry entry = set.getEntryForIndex(i);
            float top = i * rowHeight, x = labelWidth;
            paint.setColor(Color.BLACK);
            if (xAxis.getValueFormatter() != null)
                canvas.drawText(xAxis.getValueFormatter().getFormattedValue(entry.getX(), xAxis), 4, top + 32, paint);
            float[] vals = entry.getYVals() != null ? entry.getYVals() : new float[]{entry.getY()};
            for (int k = 0; k < vals.length; k++) {
                paint.setColor(set.getColors().isEmpty() ? Color.GRAY : set.getColors().get(k % set.getColors().size()));
                canvas.drawRect(x, top + 8, x + vals[k] * scale, top + rowHeight - 8, paint);
                x += vals[k] * scale;
                String label = set.getValueFormatter() == null ? "" : set.getValueFormatter().getFormattedValue(vals[k], entry, 0, viewPortHandler);
                paint.setColor(Color.BLACK);
                canvas.drawText(label, x + 4, top + 32, paint);
            }
        }
        paint.setColor(Color.RED);
        for (com.github.mikephil.charting.components.LimitLine line : left.getLimitLines())
            canvas.drawLine(labelWidth + line.getLimit() * scale, 0, labelWidth + line.getLimit() * scale, set.getEntryCount() * rowHeight, paint);
    }
}
