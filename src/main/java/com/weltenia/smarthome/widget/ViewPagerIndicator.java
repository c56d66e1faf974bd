/*
 * Draws a row of filled dots, one per page, centred horizontally near the bottom edge; the dot at
 * currentItem uses circleColor and the rest use gray. The setters only store values and do not
 * invalidate, so callers must trigger a redraw after changing them. circleColor holds a color
 * resource ID, not an ARGB value.
 */
package com.weltenia.smarthome.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.weltenia.smarthome.R;

public class ViewPagerIndicator extends View {

	private int count;
	private int currentItem;
	private int radis = 5;
	/**
	 * Resource ID that draw resolves with getColor, so setCircleColor must be given an R.color ID.
	 */
	private int circleColor = R.color.common_yellow;

	public ViewPagerIndicator(Context context) {
		super(context);
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
	}

	public int getRadis() {
		return radis;
	}

	public void setRadis(int radis) {
		this.radis = radis;
	}

	public int getCircleColor() {
		return circleColor;
	}

	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		int item_width = radis * 2;
		int item_height = radis * 2;
		int margin = radis * 2;
		int width = this.getWidth();
		int height = this.getHeight();
		// Row width is count dots plus the gaps between them: with radis 5 and count 3 it is 20 *
		// 3 - 10 = 50, so a 200 px view starts at 75. A count of 0 draws nothing.
		int offsetX = (margin + item_width) * this.getCount() - margin;
		int offsetY = item_height * 2;
		int startX = (width - offsetX) / 2;

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);// 消除锯齿

		for (int i = 0; i < this.getCount(); i++) {
			// A currentItem outside 0..count-1 leaves every dot gray.
			if (i == this.getCurrentItem()) {
				paint.setColor(this.getContext().getResources()
						.getColor(circleColor));
			} else {
				paint.setColor(this.getContext().getResources()
						.getColor(R.color.gray));
			}
			// Centres are spaced 4 * radis apart, at height - 4 * radis: for radis 5 they fall at
			// 75, 95 and 115, at height - 20.
			canvas.drawCircle(startX + (margin + item_width) * i, height
					- offsetY, radis, paint);
		}
	}
}
