/*
 * Shows one stone on the board. It maps an encoded point to its pixel position in
 * TelnozoUtil.crossPoints and builds a square of side 2*chessRadius around it. It then draws a
 * stone bitmap scaled into that square. The two static bitmaps are decoded on first use and shared
 * by every stone of that colour.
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

public class Chess extends View
{
	public short wcoord;								// coord
	public int color = 0;
	public int crossX;
	public int crossY;
	public float left;
	public float top;
	public float right;
	public float bottom;
	private Bitmap chessBitmap;  
	private RectF  rect;  
	//黑色棋子统一共用一个bitmap，减减少内存占用
	public static Bitmap blackChessBitmap = null;  
	//白色棋子统一共用一个bitmap，减减少内存占用
	public static Bitmap whiteChessBitmap = null;
	public  Chess(Context context, short wcoord, int color)
	{
		super(context);
		// With an invalid coordinate nothing below runs, so position and color keep their defaults
		// and rect and chessBitmap stay null.
		if(Coord.IsValidCoord(wcoord))
		{
			this.wcoord = wcoord;
			crossX = Coord.parseCroosX(wcoord);
			crossY = Coord.parseCroosY(wcoord);
			float x0 = TelnozoUtil.crossPoints[crossX][crossY].getX();
			float y0 = TelnozoUtil.crossPoints[crossX][crossY].getY();
			left = TelnozoUtil.crossPoints[crossX][crossY].getX() - MainHelper.chessRadius;
			top = TelnozoUtil.crossPoints[crossX][crossY].getY() - MainHelper.chessRadius;
			right = TelnozoUtil.crossPoints[crossX][crossY].getX() + MainHelper.chessRadius;
			bottom = TelnozoUtil.crossPoints[crossX][crossY].getY() + MainHelper.chessRadius;
			this.color = color;
			this.initBitmap(left, top, right, bottom);
		}
	}
	
	private void initBitmap(float left, float top, float right, float bottom)
	{
		// Colour 2 selects the black bitmap; any other value selects white.
		if( color == 2)
		{
			if(blackChessBitmap == null)
			{
				// stoneType is read only when the static bitmap is first decoded. Changing it
				// later has no effect until that static field is set back to null.
				if(ChessBoard.stoneType == 0)
					blackChessBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.blackstone); 
				else
					blackChessBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.blackstone_hqs); 
			}
			chessBitmap = blackChessBitmap;
		}
		else
		{
			if(whiteChessBitmap == null)
			{
				if(ChessBoard.stoneType == 0)
					whiteChessBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.whitestone); 
				else
					whiteChessBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.whitestone_hqs); 
			}
			chessBitmap = whiteChessBitmap;
		}
		  
        rect = new RectF(left, top, right, bottom);  
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Turns on anti-aliasing and bitmap filtering so the stone stays smooth when scaled into
		// rect.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint. ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));  
		// A null source rect means the whole bitmap is stretched into rect.
		canvas.drawBitmap(chessBitmap, null, rect, null);
	}
}
