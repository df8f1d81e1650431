/*
 * Draws a count as black centred text on a red rounded square, sized from the drawable's bounds.
 * The constructor converts the text size from sp and the padding from dp into pixels once. draw
 * reads only those values and getBounds, so the badge rescales whenever its bounds change.
 */
package com.telnozo.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public class BadgeDrawable extends Drawable {
	private static final float TEXT_SIZE=12;
	private static final float PADDING=4;
	private static final float CORNER_RADIUS=100;
	private final String badgeCount;
	private final Paint backgroundPaint;
	private final Paint textPaint;
	private final float textSize;
	private final float padding;
	
	public BadgeDrawable(Resources res,int count){
		badgeCount=String.valueOf(count);
		backgroundPaint=new Paint();
		textPaint=new Paint();
		// TEXT_SIZE scales with density and the user's font scale, PADDING with density only;
		// CORNER_RADIUS stays in raw pixels.
		textSize=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE, res.getDisplayMetrics());
		padding=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING, res.getDisplayMetrics());
		backgroundPaint.setColor(Color.RED);
		backgroundPaint.setAntiAlias(true);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Align.CENTER);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds=getBounds();
		float x=bounds.centerX();
		float y=bounds.centerY();
		// Half-side before padding is a third of the shorter side; e.g. 48x48 bounds give 16, plus
		// 4dp padding at density 2 (8 px) gives a 48-pixel square that fills the bounds.
		float maxRadius=Math.min(bounds.width(), bounds.height())/3.0f;
		canvas.drawRoundRect(
				x-maxRadius-padding,
				y-maxRadius-padding,
				x+maxRadius+padding,
				y+maxRadius+padding,
				CORNER_RADIUS, CORNER_RADIUS,
				backgroundPaint);
		// ascent is negative, so this moves the baseline to centre the glyph box on y; e.g. ascent
		// -20 and descent 5 give an offset of 7.5.
		float offset=-(textPaint.descent()+textPaint.ascent())/2.0f;
		canvas.drawText(badgeCount, x, y+offset, textPaint);
	}

	@Override
	public int getOpacity() {
		return 0;
	}

	@Override
	public void setAlpha(int alpha) {
		
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		
	}

}
