package com.telnozo.common;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims an image button while it is pressed. It returns false, so the button's own click listener
 * still fires.
 */
public class ImageButtonTouchListener implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setAlpha(0.5f);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			v.setAlpha(1.0f);
			break;
		}
		return false;
	}
}
