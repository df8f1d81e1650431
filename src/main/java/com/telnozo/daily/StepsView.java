/*
 * Draws the steps given to setStepNum in equal-width cells across the view. Each step is a circle
 * filled green when its state is 1, orange when 0 and grey otherwise, with '+' and its reward in
 * white inside, a line to the next circle, and its day in dark grey beneath. Setting the steps
 * copies the list and asks for a redraw.
 */
package com.telnozo.daily;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * The sign-in series as a row of joined circles, each with its coin reward inside and its day
 * below: signed days in green, the next day in orange, later days in grey.
 */
public class StepsView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ArrayList<StepBean> steps = new ArrayList<StepBean>();

	public StepsView(Context context) {
		super(context);
	}

	public StepsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStepNum(ArrayList<StepBean> stepBeans) {
		steps = new ArrayList<StepBean>(stepBeans);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 64 dp in pixels, e.g. 128 px at density 2; resolveSize keeps it unless the parent sets
		// an exact size or a smaller limit.
		int height = (int) (64 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = steps.size();
		if (n == 0) {
			return;
		}
		float cell = getWidth() / (float) n;
		// The radius comes from the smaller of the cell width and half the height, e.g. width 700,
		// height 128, seven steps: cell 100, min(100, 64) = 64, r = 22.4.
		float r = Math.min(cell, getHeight() / 2f) * 0.35f;
		float cy = getHeight() * 0.35f;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(r * 0.9f);
		for (int i = 0; i < n; i++) {
			StepBean step = steps.get(i);
			float cx = cell * (i + 0.5f);
			int color = step.getState() == StepBean.STEP_COMPLETED ? Color.rgb(46, 160, 67)
					: step.getState() == StepBean.STEP_CURRENT ? Color.rgb(245, 130, 32) : Color.GRAY;
			paint.setColor(color);
			// Drawn in the current step's colour from its circle's right edge to the next circle's
			// left edge, so the last step gets no line.
			if (i + 1 < n) {
				paint.setStrokeWidth(r / 4);
				canvas.drawLine(cx + r, cy, cx + cell - r, cy, paint);
			}
			canvas.drawCircle(cx, cy, r, paint);
			paint.setColor(Color.WHITE);
			canvas.drawText("+" + step.getWyb(), cx, cy + r * 0.3f, paint);
			paint.setColor(Color.DKGRAY);
			canvas.drawText(step.getDay(), cx, cy + r * 2.4f, paint);
		}
	}
}
