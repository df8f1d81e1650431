/*
 * Draws a move number centred on the stone at one board intersection. The constructor turns the
 * packed coordinate into crossX and crossY through Coord, then reads that point's pixel centre
 * from TelnozoUtil.crossPoints. Around that centre it builds a square one stone diameter wide.
 * initBitmap picks the font size and colour for that square, and onDraw centres the number inside
 * it.
 */
package com.telnozo.life;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.view.View;

import com.telnozo.activity.MainHelper;
import com.telnozo.jni.common.Coord;
import com.telnozo.util.TelnozoUtil;

public class LifeStepMark extends View{

	public int blackOrWhite = 0;
	public float left;
	public float top;
	public float right;
	public float bottom;
	
	private String stepStr;
	private static int TEXT_SIZE = 12;
	private int fontsize = LifeStepMark.TEXT_SIZE;
	public short wcoord;
	public int crossX, crossY,step;
	protected Paint paint;
	private RectF rect;
	
	public LifeStepMark(Context context,short coord,int blackOrWhite,int step) {
		super(context);
		this.wcoord = coord;
		this.crossX = Coord.parseCroosX(coord);
		this.crossY = Coord.parseCroosY(coord);
		this.step = step;
		// The square starts one radius left of and above the centre and spans one full diameter.
		left = TelnozoUtil.crossPoints[crossX][crossY].getX() - MainHelper.chessRadius;
		top = TelnozoUtil.crossPoints[crossX][crossY].getY() - MainHelper.chessRadius;
		right = left +  MainHelper.chessDiameter;
		bottom = top + MainHelper.chessDiameter;
		this.blackOrWhite = blackOrWhite;
		stepStr = String.valueOf(step);
		initBitmap(left, top, right, bottom);
	}

	private void initBitmap(float left,float top,float right,float bottom){                 //初始化画笔和绘制区域
		paint = new Paint(); //获取画笔
		// The text height should stay below 55% of the square's width. The search counts down from
		// 50 and stops at the first size whose height is under that target; if it reaches 10 it
		// uses 15. For a 40 pixel stone the target is 22.
		float preFontSize = (right - left) * 0.55f;
		int i = 50;
		while(true){
			if(i <= 10){
				// 找不到合适字号时使用默认值
				i = 15;
				break;
			}
			if(getFontHeight(i) * 1.0f < preFontSize){
				break;
			}
			i--;
		}
		// One-digit numbers get one size larger and three-digit numbers one size smaller, so wider
		// numbers still fit.
		if(step < 10)
			fontsize = i+1;
		else if(step < 100)
			fontsize = i;
		else
			fontsize = i-1;
		paint.setTextSize(fontsize);
		// blackOrWhite 2 gives white text, 1 gives black, and any other value gives blue.
		if(blackOrWhite == 2){
			paint.setColor(Color.WHITE);
		} else if(blackOrWhite == 1) {
			paint.setColor(Color.BLACK);
		} else {
			paint.setColor(Color.BLUE);
		}
		rect= new RectF(left, top, right, bottom);  //棋子所在区域
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));

		int baseX = (int) paint.measureText(stepStr);
		FontMetrics fontMetrics=paint.getFontMetrics();
		// This is the height left over once the text's full height (metrics bottom minus top) is
		// taken from the square. Half of it is added to the top edge, and subtracting the negative
		// metrics top moves the point down to the baseline.
		float fontTotalHieght = rect.bottom - rect.top - fontMetrics.bottom +fontMetrics.top;
		float baseY = rect.top + fontTotalHieght / 2;
		baseY -= fontMetrics.top;
		// Horizontal centring subtracts half the measured text width from the square's midpoint.
		canvas.drawText(stepStr, (rect.left + rect.right) / 2 - baseX/2, baseY, paint);    //在区域中心绘制手数
	}

	/**
	 * Uses a fresh Paint for each call and truncates descent minus ascent to an int.
	 */
	public static int getFontHeight(float fontSize)  //获取字高
	{
		Paint paint = new Paint();  
		paint.setTextSize(fontSize); 
		FontMetrics fm = paint.getFontMetrics(); 
		return (int) (fm.descent - fm.ascent); 
	}
	
	/**
	 * Replaces the static default size and returns the value it replaced.
	 */
	public static int setTextSize(int nSize)
	{
		int ori = TEXT_SIZE;
		TEXT_SIZE = nSize;
		return ori;
	}
}
