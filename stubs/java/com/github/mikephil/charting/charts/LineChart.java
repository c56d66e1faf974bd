// Stand-in for MPAndroidChart 2.x's LineChart (not served): draws the lines of its data, one point
// per x index, scaled between the smallest and largest value, with the x labels at the bottom or top
// and the description; the no-data text when it has no data. No touch, zoom or animation.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String description = "Description", noDataText = "No chart data available.";
    private boolean drawBorders, drawGridBackground = true, touchEnabled = true;
    private int gridBackgroundColor = 0xFFF0F0F0;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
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

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String desc) {
        description = desc;
    }

    /**
     * Replaces the no-data text itself in this stub; MPAndroidChart keeps a separate description,
     * which it draws as a second line under its no-data text.
     */
    public void setNoDataTextDescription(String text) {
        noDataText = text;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    /**
     * Stored only: onDraw never reads it, whereas MPAndroidChart ignores all touch on the chart
     * when it is false.
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * This setter and the next two ignore their argument here, unlike MPAndroidChart, where they
     * turn dragging, scaling and pinch zoom on or off.
     */
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), pad = 24;
        paint.setTextSize(20);
        paint.setStrokeWidth(1);
        if (data == null || data.getXVals().isEmpty()) {
            paint.setColor(0xFF000000);
            canvas.drawText(noDataText, pad, h / 2, paint);
            return;
        }
        if (drawGridBackground) {
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(pad, pad, w - pad, h - pad, paint);
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFF000000);
            canvas.drawRect(pad, pad, w - pad, h - pad, paint);
        }
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        float range = max > min ? max - min : 1, n = Math.max(1, data.getXVals().size() - 1);
        float stepX = (w - 2 * pad) / n, plotH = h - 3 * pad;
        paint.setColor(0xFF000000);
        paint.setStyle(Paint.Style.FILL);
        float labelY = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? h - 4 : pad - 4;
        for (int i = 0; i < data.getXVals().size(); i++) {
            canvas.drawText(data.getXVals().get(i), pad + i * stepX, labelY, paint);
        }
        canvas.drawText(description, w - pad - paint.measureText(description), h - pad - 4, paint);
        for (LineDataSet set : data.getDataSets()) {
            float px = 0, py = 0;
            for (int i = 0; i < set.getYVals().size(); i++) {
                Entry e = set.getYVals().get(i);
                float x = pad + e.getXIndex() * stepX, y = pad + plotH - (e.getVal() - min) / range * plotH;
                paint.setColor(set.color);
                paint.setStrokeWidth(set.lineWidth);
                if (i > 0) {
                    canvas.drawLine(px, py, x, y, paint);
                }
                if (set.drawCircles) {
                    paint.setColor(set.circleColor);
                    canvas.drawCircle(x, y, set.circleSize, paint);
                }
                px = x;
                py = y;
            }
        }
    }
}
