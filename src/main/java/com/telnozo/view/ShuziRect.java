/*
 * Draws a filled square of side chessRadius centred on a board point, black when color is 2 and
 * white otherwise.
 */
package com.telnozo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.telnozo.activity.MainHelper;
import com.telnozo.jni.common.Coord;
import com.telnozo.util.TelnozoUtil;

public class ShuziRect extends View
{
	public short wcoord;								// coord
	public int blackOrWhite;
	public int crossX;
	public int crossY;
	public float left;
	public float top;
	public float right;
	public float bottom;
	private Paint paint;
	private void initPaint(int color)
	{
		paint = new Paint(); 
		// The default Paint style is FILL, so only the colour needs setting.
		if(color == 2)
		{
			paint.setColor(Color.BLACK);
		}
		else
		{
			paint.setColor(Color.WHITE);
		}
	}
	public  ShuziRect(Context context, short wcoord, int color)
	{
		super(context);
		this.blackOrWhite = color;
		this.initPaint(color);
		this.wcoord = wcoord;
		Coord coord = new Coord(wcoord);
		crossX = coord.getnX();
		crossY = coord.getnY();
		// e.g. point (100, 200) with chessRadius 20 gives a square from (90, 190) to (110, 210).
		left = TelnozoUtil.crossPoints[crossX][crossY].getX() - MainHelper.chessRadius/2;
		top  = TelnozoUtil.crossPoints[crossX][crossY].getY() - MainHelper.chessRadius/2;
		right = left +  MainHelper.chessRadius;
		bottom = top +  MainHelper.chessRadius; 
	}
	@Override 
	protected void onDraw(Canvas canvas) 
	{		
        //绘制矩形  
		canvas.drawRect(left, top, right, bottom, paint);
	}

}
