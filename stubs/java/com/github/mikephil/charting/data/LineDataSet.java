// Stand-in for MPAndroidChart 2.x (not served): one line's entries and how it is drawn.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {
    private final List<Entry> yVals;
    private final String label;
    public float lineWidth = 1f, circleSize = 4f;
    public boolean drawCircles = true, drawValues = true;
    public int color = 0xFF8CEAFF, circleColor = 0xFF8CEAFF, highLightColor = 0xFFBB7373;

    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setCircleSize(float size) {
        circleSize = size;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    /**
     * Stored only: the stub chart draws no value labels or highlight, so this and
     * setHighLightColor change nothing.
     */
    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }
}
