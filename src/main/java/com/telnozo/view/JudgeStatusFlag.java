/*
 * Draws one judging mark on a board point, with the shape chosen by nFlagType. It is black when
 * color is 2 and white otherwise. The constructor fixes paint, style and a square centred on the
 * point; onDraw only picks the shape drawn inside that square.
 */
package com.telnozo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import com.telnozo.activity.MainHelper;
import com.telnozo.jni.common.Coord;
import com.telnozo.util.TelnozoUtil;

public class JudgeStatusFlag extends View
{
	public short wcoord;								// coord
	public int blackOrWhite;
	public int crossX;
	public int crossY;
	public int nFlagType; // 0:白地；1：黑子泉；2：白子泉；3：公活；4中断点；5：劫活
	public float left;
	public float top;
	public float right;
	public float bottom;
	private Paint paint;  

	public  JudgeStatusFlag(Context context, short wcoord, int color, int nFlagType)
	{
		super(context); 
		this.nFlagType = nFlagType;
		this.blackOrWhite = color;
		paint  = new Paint();
		if(blackOrWhite == 2)
		{
			paint.setColor(Color.BLACK);
		}
		else
		{
			paint.setColor(Color.WHITE);
		}
		
		// Only type 3 is drawn as an outline; every other type is filled.
		if(nFlagType == 3)		//公活改成空心的
		{
			paint.setStyle(Paint.Style.STROKE);
		}
		else
			paint.setStyle(Paint.Style.FILL);
		
		this.wcoord = wcoord;
		Coord coord = new Coord(wcoord);
		crossX = coord.getnX();
		crossY = coord.getnY();
		// Type 1 gets a square of side chessRadius/2 and all others a side of chessRadius; e.g.
		// radius 20 gives 10 and 20 pixels, both centred on the point.
		if(nFlagType == 1)
		{
			left = TelnozoUtil.crossPoints[crossX][crossY].getX() - MainHelper.chessRadius/4;
			top  = TelnozoUtil.crossPoints[crossX][crossY].getY() - MainHelper.chessRadius/4;
			right = left +  MainHelper.chessRadius / 2;
			bottom = top +  MainHelper.chessRadius /2 ; 
		}
		else
		{
			left = TelnozoUtil.crossPoints[crossX][crossY].getX() - MainHelper.chessRadius/2;
			top  = TelnozoUtil.crossPoints[crossX][crossY].getY() - MainHelper.chessRadius/2;
			right = left +  MainHelper.chessRadius;
			bottom = top +  MainHelper.chessRadius; 
		}
	}
	@Override 
	protected void onDraw(Canvas canvas) 
	{		
		switch (nFlagType)
		{
			case 1:		// 黑子泉
			{
				canvas.drawRect(left,top,right,bottom, paint);
			}
		    break;
			case 0:		// 白地
			{
				canvas.drawRect(left,top,right,bottom, paint);
			}
			break;
			case 2:  // 白子泉
			{
				// The eight values are x,y radius pairs for the corners, starting at top-left. So
				// only the top-left corner is rounded, by a quarter of chessRadius.
				float radius[] ={MainHelper.chessRadius/4, MainHelper.chessRadius/4, 0, 0, 0, 0, 0, 0}; 
				Path path=new Path();
				path.addRoundRect(new RectF(left, top, right, bottom), radius, Path.Direction.CW);
				canvas.drawPath(path, paint);
			}
			break;
			case 3:  	// 公活，画笔在构造时已设为空心
			case 4:		// 中断点
			{
				canvas.drawRect(left,top,right,bottom, paint);
			}
			break;
			case 5:		// 劫活
			{
				Path path=new Path();
				// A triangle with its apex at the top centre and its base along the bottom edge.
				path.moveTo((left+right)/2, top); 
				path.lineTo(left, bottom); 
				path.lineTo(right, bottom); 
				path.close(); 
				canvas.drawPath(path, paint); 
			}
			default:break;
		}
	}

}
