package com.telnozo.view;

import android.content.Context;
import android.graphics.Color;

import com.telnozo.life.LifeStepMark;

/**
 * 手数标记 on the game board. Style 0 shows the move number; style 1 is the byo-yomi mark, the
 * seconds left shown in red on the last stone.
 */
public class StepMark extends LifeStepMark {

	public StepMark(Context context, short coord, int blackOrWhite, int step, int style) {
		super(context, coord, blackOrWhite, step);
		if (style == 1) {
			paint.setColor(Color.RED);
		}
	}
}
