/*
 * Marks a stone with a small filled right triangle whose corner sits on the stone's board point.
 * It is white over black stones and blue otherwise. The constructor also stores, in public fields,
 * the endpoints of a horizontal and a vertical segment, each chessRadius long and centred on the
 * same point.
 */
package com.telnozo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.telnozo.activity.MainHelper;
import com.telnozo.jni.common.Coord;
import com.telnozo.util.TelnozoUtil;

public class CrossLine extends View
{
	public short wcoord;								// coord
	public int blackOrWhite = 0;
	public int crossX;
	public int crossY;
	public float startHorizontalX; 
	public float startHorizontalY; 
	public float stopHorizontalX; 
	public float stopHorizontalY; 
	public float startVerticalX; 
	public float startVerticalY; 
	public float stopVerticalX; 
	public float stopVerticalY; 
	private Paint paint = new Paint(); 
	public  CrossLine(Context context, short wcoord, int color)
	{
		super(context); 
		// 黑子上用白色，黑色的标记画在黑子上面看不出来
		if(color == 2)
			paint.setColor(Color.WHITE);	
		else
			paint.setColor(Color.BLUE); 
		this.blackOrWhite = color;
		this.wcoord = wcoord;
		Coord coord = new Coord(wcoord);
		crossX = coord.getnX();
		crossY = coord.getnY();
		// e.g. point (100, 200) with chessRadius 20: the horizontal segment runs from x 90 to 110
		// at y 200, the vertical one from y 190 to 210 at x 100.
		startHorizontalX = TelnozoUtil.crossPoints[crossX][crossY].getX() - MainHelper.chessRadius/2; 
		startHorizontalY = TelnozoUtil.crossPoints[crossX][crossY].getY(); 
		stopHorizontalX = startHorizontalX + MainHelper.chessRadius; 
		stopHorizontalY = startHorizontalY; 

		startVerticalX = TelnozoUtil.crossPoints[crossX][crossY].getX(); 
		startVerticalY = TelnozoUtil.crossPoints[crossX][crossY].getY() - MainHelper.chessRadius/2; 
		stopVerticalX = startVerticalX; 
		stopVerticalY = startVerticalY + MainHelper.chessRadius; 
		
	}
	@Override 
	protected void onDraw(Canvas canvas) 
	{		
		Path path = new Path(); 

		// The vertices are the point, a spot 0.9*chessRadius below it and a spot 0.9*chessRadius
		// to its right. The default Paint style is FILL, so the triangle is filled.
		path.moveTo(TelnozoUtil.crossPoints[crossX][crossY].getX(), TelnozoUtil.crossPoints[crossX][crossY].getY());
		path.lineTo(TelnozoUtil.crossPoints[crossX][crossY].getX(), TelnozoUtil.crossPoints[crossX][crossY].getY()+  MainHelper.chessRadius*0.9f); 
		path.lineTo(TelnozoUtil.crossPoints[crossX][crossY].getX()+  MainHelper.chessRadius*0.9f, TelnozoUtil.crossPoints[crossX][crossY].getY()); 
		path.close(); 
		canvas.drawPath(path, paint); 
	}

}
