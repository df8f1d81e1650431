/*
 * Shows a blue bold line of text saying which side passed. The text sits in a box that starts at a
 * board point's stone corner and is nine stone diameters wide. Colour 2 picks the black-side text
 * and any other value the white side. MainHelper.language 0 picks the Chinese wording and any
 * other value the English one.
 */
package com.telnozo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.telnozo.activity.MainHelper;
import com.telnozo.jni.common.Coord;
import com.telnozo.util.TelnozoUtil;

public class PassView extends View
{
	public short wcoord;
	public int crossX;
	public int crossY;
	public float left;
	public float top;
	public float right;
	public float bottom;
	private Paint paint;
	private RectF  rect;
	private String strText = new String();
	
	private static final int TEXT_SIZE = 32;
	public  PassView(Context context, int x, int y, int color)
	{
		super(context);
		crossX = x;
		crossY = y;
		wcoord = Coord.parseWCoord(crossX, crossY);
		left   = TelnozoUtil.crossPoints[crossX][crossY].getX() - MainHelper.chessRadius;
		top    = TelnozoUtil.crossPoints[crossX][crossY].getY() - MainHelper.chessRadius;
		// The box extends only to the right, so the text is centred 4.5 diameters right of the
		// box's left edge, not on the board point.
		right  = left + MainHelper.chessDiameter*9;
		bottom = top  + MainHelper.chessDiameter;
		if(color == 2)
		{
			if(MainHelper.language == 0)
				strText = "黑方PASS了一手";
			else
				strText = "Black side PASS";
		}
		else
		{
			if(MainHelper.language == 0)
				strText = "白方PASS了一手";
			else
				strText = "White side PASS";
		}
		this.initBitmap(left, top, right, bottom);
	}
	
	private void initBitmap(float left, float top, float right, float bottom)
	{
	   	paint = new Paint(); 
	   	paint.setTextSize(TEXT_SIZE);
	   	paint.setColor(Color.BLUE);
		paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); 
        rect = new RectF(left, top, right, bottom);  
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint. ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));  	
		int textWidth = (int) paint.measureText(strText);
		// The baseline sits 8 pixels below the box's vertical middle, a fixed offset whatever
		// TEXT_SIZE is.
		canvas.drawText(strText, (rect.left + rect.right) / 2 - textWidth/2, (rect.top + rect.bottom) / 2+8, paint);
	}
}
