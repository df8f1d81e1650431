/*
 * Draws a selection cursor as a red 3-pixel outlined square around a board point, slightly smaller
 * than a stone. The int constructor and update go through resetCoord. It checks the point, stores
 * it, rebuilds the square and fills the public line endpoints. The wcoord constructor only
 * rebuilds the square and leaves those endpoints at zero. Callers move the cursor with update,
 * which redraws it, and read its position and square through the getters.
 */
package com.telnozo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.telnozo.activity.MainHelper;
import com.telnozo.jni.common.Coord;
import com.telnozo.util.TelnozoUtil;

public class Cursor extends View
{
	private short wcoord;
	private int crossX;
	private int crossY;
	private Paint rectPaint;  
	private Paint linePaint; 
	private float left, top, right, bottom;
	public float startHorizontalX; 
	public float startHorizontalY; 
	public float stopHorizontalX; 
	public float stopHorizontalY; 
	public float startVerticalX; 
	public float startVerticalY; 
	public float stopVerticalX; 
	public float stopVerticalY; 
	public  Cursor(Context context, short wcoord)
	{
		super(context);
		this.initPaint();
		// For an invalid coordinate, crossX, crossY and the square all stay zero.
		if(Coord.IsValidCoord(wcoord))
		{
			this.wcoord = wcoord;
			Coord coord = new Coord(wcoord);
			crossX = coord.getnX();
			crossY = coord.getnY();
			this.initRect(crossX, crossY);
		}
	}
	public Cursor(Context context, int crossX, int crossY)
	{
		super(context);
		this.initPaint();
		this.resetCoord(crossX, crossY);
	}
	
	protected void resetCoord(int crossX, int crossY)
	{
		short wcoord = Coord.parseWCoord(crossX, crossY);
		// If the point is invalid or has no pixel position, every field keeps its previous value,
		// so update leaves the cursor where it was.
		if(Coord.IsValidCoord(wcoord) && TelnozoUtil.crossPoints[crossX][crossY] != null)
		{
			this.wcoord = wcoord;
			this.crossX = crossX;
			this.crossY = crossY;
			this.initRect(crossX, crossY);	
			

			// Endpoints of a horizontal line at the point's y from x 0 to screenWidth, and a
			// vertical line at its x from y 0 to screenWidth.
			startHorizontalX = 0; 
			startHorizontalY = TelnozoUtil.crossPoints[crossX][crossY].getY(); 
			stopHorizontalX = MainHelper.screenWidth; 
			stopHorizontalY = startHorizontalY; 

			startVerticalX = TelnozoUtil.crossPoints[crossX][crossY].getX(); 
			startVerticalY =0; 
			stopVerticalX = startVerticalX; 
			stopVerticalY = MainHelper.screenWidth; 			
		}
	}
	
	protected void initPaint()
	{
		rectPaint = new Paint();  
        //设置是否填充  
		rectPaint.setStyle(Paint.Style.STROKE);  
		//设置边框宽度  
		rectPaint.setStrokeWidth(3);  
		//设置颜色  
		rectPaint.setColor(0xFFFF0000); //ARGB  
		
		linePaint = new Paint();
		linePaint.setARGB(0xff,  0x8e,  0xa1,  0xcb);
	}
	protected void initRect(int crossX, int crossY)
	{
		if(TelnozoUtil.crossPoints != null && TelnozoUtil.crossPoints[crossX][crossY] != null)
		{
			// The half-side is 90% of chessRadius; e.g. radius 20 gives 18, a 36-pixel square
			// centred on the point.
			left = TelnozoUtil.crossPoints[crossX][crossY].getX() - MainHelper.chessRadius*90/100;
			top = TelnozoUtil.crossPoints[crossX][crossY].getY() - MainHelper.chessRadius*90/100;
			right = TelnozoUtil.crossPoints[crossX][crossY].getX() + MainHelper.chessRadius*90/100;
			bottom = TelnozoUtil.crossPoints[crossX][crossY].getY() + MainHelper.chessRadius*90/100;
		}
	}
	@Override
	protected void onDraw(Canvas canvas)
	{
		//绘制矩形  
    	canvas.drawRect(left, top, right, bottom, rectPaint);  
	}
	
	public void update(int crossX, int crossY)
	{
		// invalidate()触发重绘
		this.resetCoord(crossX, crossY);
		// resetCoord only changes fields; invalidate is what schedules onDraw with the new square.
		this.invalidate();
	}
	
	public int getCrossX()
	{
		return crossX;
	}
	public int getCrossY()
	{
		return crossY;
	}
	public float getRectBottom()
	{
		return bottom;
	}
	public float getRectLeft()
	{
		return left;
	}
	public float getRectRight()
	{
		return right;
	}
	public float getRectTop()
	{
		return top;
	}
	public short getWcoord()
	{
		return wcoord;
	}
}
