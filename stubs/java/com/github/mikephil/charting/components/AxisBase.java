// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting, not served): an axis's settings.
package com.github.mikephil.charting.components;

public class AxisBase {
    protected boolean drawGridLines = true;
    protected int gridColor = 0xFF888888;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    /**
     * Stored only: this stub's chart draws no grid.
     */
    public void setGridColor(int color) {
        gridColor = color;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }
}
