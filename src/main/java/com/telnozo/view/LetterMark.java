/*
 * Draws one blue bold character centred in a box at a board point. The box starts chessRadius left
 * of and above the point and is chessDiameter wide and high. onDraw centres the text in it using
 * font metrics.
 */
package com.telnozo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.telnozo.activity.MainHelper;
import com.telnozo.jni.common.Coord;
import com.telnozo.util.TelnozoUtil;

public class LetterMark extends View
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
	private String letter;	
	private static final int TEXT_SIZE = 16;
	public  LetterMark(Context context, int x, int y, char ch)
	{
		super(context);
		crossX = x;
		crossY = y;
		wcoord = Coord.parseWCoord(crossX, crossY);
		left   = TelnozoUtil.crossPoints[crossX][crossY].getX() - MainHelper.chessRadius;
		top    = TelnozoUtil.crossPoints[crossX][crossY].getY() - MainHelper.chessRadius;
		right  = left + MainHelper.chessDiameter;
		bottom = top  + MainHelper.chessDiameter;
		letter = String.valueOf(ch);
		this.initBitmap(left, top, right, bottom);
	}
	
	private void initBitmap(float left, float top, float right, float bottom)
	{
	   	paint = new Paint(); 
	   	// Text size is in raw pixels, not scaled for density.
	   	paint.setTextSize(TEXT_SIZE);
	   	paint.setColor(Color.BLUE);
		paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); 
        rect = new RectF(left, top, right, bottom);  
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint. ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));  	
		int textWidth = (int) paint.measureText(letter);
		FontMetrics fm = paint.getFontMetrics();

		// Centres the font's top-to-bottom box vertically in rect; e.g. rect 100 to 140 with
		// fm.top -15 and fm.bottom 4 gives (40 - 4 - 15)/2 + 15 = 25.5. The baseline is then
		// 125.5, so the text spans 110.5 to 129.5 around the middle, 120.
		float baseline = rect.top + (rect.bottom - rect.top - fm.bottom + fm.top) / 2 - fm.top;
		// Subtracting half the measured width centres the character horizontally; the int division
		// can drop half a pixel.
		canvas.drawText(letter, (rect.left + rect.right) / 2 - textWidth/2, baseline, paint);
	}
	
    public static int getFontHeight(float fontSize) 
    {
   	  Paint paint = new Paint();
   	  paint.setTextSize(fontSize);
   	  FontMetrics fm = paint.getFontMetrics();
   	  // ascent is negative, so this is the line height from ascent to descent, truncated to an
   	  // int.
   	  return (int) (fm.descent - fm.ascent);
    }
}
