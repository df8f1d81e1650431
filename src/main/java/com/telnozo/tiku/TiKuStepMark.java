package com.telnozo.tiku;

import android.content.Context;

import com.telnozo.life.LifeStepMark;

/**
 * 题库手数标记: LifeStepMark with its own shared text size, so the problem-bank view can set and
 * restore it without touching the life screens.
 */
public class TiKuStepMark extends LifeStepMark {

	private static int TEXT_SIZE = 12;

	public TiKuStepMark(Context context, short coord, int blackOrWhite, int step) {
		super(context, coord, blackOrWhite, step);
	}

	/** Returns the old size so the caller can restore it. */
	public static int setTextSize(int nSize) {
		int ori = TEXT_SIZE;
		TEXT_SIZE = nSize;
		return ori;
	}
}
