/*
 * Draws a shared marker bitmap scaled into a square centred on a board point, with its size set by
 * nFlag. The bitmap is decoded once into a static field and reused by every instance.
 */
package com.telnozo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.view.View;

import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.telnozo.jni.common.Coord;
import com.telnozo.util.TelnozoUtil;

public class LifeFailedMoveView extends View
{
	public short wcoord;
	public int crossX;
	public int crossY;
	public float left;
	public float top;
	public float right;
	public float bottom;
	public  int nFlag; // 0:半目；1：一目
	private Paint paint;
	private RectF  rect;  
	private static Bitmap lifefailedmovebitmap = null;  
	private static int TEXT_SIZE = 12;

	public LifeFailedMoveView(Context context,short wcoord, int flag)
	{
		
		super(context);
		this.wcoord = wcoord;
		crossX = Coord.parseCroosX(wcoord);
		crossY = Coord.parseCroosY(wcoord);
		nFlag = flag;
		float radiux = MainHelper.chessRadius;
		// Flag 0 uses a quarter of chessRadius as the half-side, flag 1 a half, and any other
		// value the full radius; e.g. radius 20 gives squares 10, 20 or 40 pixels wide.
		if(nFlag == 0)
			radiux = MainHelper.chessRadius* 1/4;
		else if(nFlag == 1)
			radiux = MainHelper.chessRadius* 1/2;
		left = TelnozoUtil.crossPoints[crossX][crossY].getX() - radiux;
		top = TelnozoUtil.crossPoints[crossX][crossY].getY() - radiux;
		right = left + radiux*2;
		bottom = top  + radiux*2;
		this.initBitmap(left, top, right, bottom);
	}
	
	private void initBitmap(float left, float top, float right, float bottom)
	{
		if(lifefailedmovebitmap == null)
		{
			lifefailedmovebitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.life_failedmove); 
		}
        rect = new RectF(left, top, right, bottom);  
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint. ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));  
		canvas.drawBitmap(lifefailedmovebitmap, null, rect, null);
	}
	/**
	 * Replaces the static TEXT_SIZE shared by all instances and returns the value it replaced, so
	 * a caller can restore it later.
	 */
	public static int setTextSize(int size)
	{
		int ret = TEXT_SIZE;
		TEXT_SIZE = size;
		return ret;
	}
}
