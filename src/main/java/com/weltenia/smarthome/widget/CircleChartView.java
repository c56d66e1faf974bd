/*
 * Keeps a filtered copy of the list it is given and redraws it on a half circle. Each entry's time
 * sets its angle and its getFloat value sets its distance from the center, with the value printed
 * beside the dot.
 */
package com.weltenia.smarthome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.weltenia.smarthome.entity.DataElcEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 今日预设曲线画在半圆弧上: 0 点在左端, 24 点在右端, 每个设定点按温度离弧线的远近画出并标上温度
 */
public class CircleChartView extends View {
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<DataElcEntity> entities = new ArrayList<>();

    public CircleChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4);
        arcPaint.setColor(Color.LTGRAY);
        pointPaint.setColor(Color.rgb(0xE5, 0x39, 0x35));
        pointPaint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
    }

    public void setEntityList(List<DataElcEntity> list) {
        entities.clear();
        if (list != null) {
            for (DataElcEntity e : list) {
                if (e.getTime() >= 0) entities.add(e);
            }
        }
        invalidate();
    }

    public List<DataElcEntity> getEntityList() {
        // Returns the internal list itself, so changes made through it show only after the next
        // invalidate.
        return entities;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() - getPaddingBottom();
        // The factor 0.8 leaves room for points out to 1.15 radius, which is 0.92 of the half
        // size, plus their labels.
        float radius = Math.min(cx, cy) * 0.8f;
        // Android angles run clockwise from 3 o'clock, so a start of 180 and a sweep of 180 draw
        // the upper half.
        canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), 180, 180, false, arcPaint);
        for (DataElcEntity e : entities) {
            // Time 0 gives PI (left end), 12 gives PI/2 (top), and 24 gives 0 (right end).
            double angle = Math.PI * (1 - e.getTime() / 24.0);
            // 5 到 35 度落在弧内外各 0.15 个半径之间
            float r = radius * (0.85f + 0.3f * (e.getFloat() - 5) / 30f);
            float x = cx + (float) (r * Math.cos(angle)), y = cy - (float) (r * Math.sin(angle));
            canvas.drawCircle(x, y, 6, pointPaint);
            canvas.drawText(String.valueOf(e.getFloat()), x + 8, y, pointPaint);
        }
    }
}
