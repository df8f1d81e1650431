/*
 * Draws the endgame board through GuanZiBoard and hands each tap to the activity that owns it.
 */
package com.telnozo.shoujin;

import android.content.Context;
import android.util.AttributeSet;

import com.telnozo.guanzi.GuanZiBoard;

/**
 * 手筋题棋盘: the endgame board, with taps sent to ShouJinViewActivity.
 */
public class ShouJinBoard extends GuanZiBoard {

	/**
	 * Null until setShouJinViewActivity is called. It must be set before the first tap reaches
	 * clickBoardCoord.
	 */
	private ShouJinViewActivity shoujinViewActivity;

	public ShouJinBoard(Context context) {
		super(context);
	}

	public ShouJinBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShouJinBoard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setShouJinViewActivity(ShouJinViewActivity shoujinViewActivity) {
		this.shoujinViewActivity = shoujinViewActivity;
	}

	public void showShouJinBoard() {
		showGuanZiBoard();
	}

	@Override
	public void clickBoardCoord(short wcoord) {
		// Replaces the parent's tap handling: the coordinate goes to the activity unchanged.
		shoujinViewActivity.clickBoardCoord(wcoord);
	}
}
