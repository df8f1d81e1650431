package com.telnozo.tiku;

import android.content.Context;

import com.telnozo.life.LifeLetterMark;

/**
 * 题库字母标记: LifeLetterMark drawn with its own shared text size, read when a mark is built.
 */
public class TiKuLetterMark extends LifeLetterMark {

	private static int TEXT_SIZE = 12;

	public TiKuLetterMark(Context context, int intersectionX, int intersectionY, char text) {
		super(context, intersectionX, intersectionY, text);
		paint.setTextSize(TEXT_SIZE);
	}

	/** Returns the old size so the caller can restore it. */
	public static int setTextSize(int newTextSize) {
		int oldTextSize = TEXT_SIZE;
		TEXT_SIZE = newTextSize;
		return oldTextSize;
	}
}
