/*
 * Draws one bold blue letter centred on a board intersection as its own View. The constructor
 * turns the grid position into a pixel box one stone across. It takes the centre from
 * TelnozoUtil.crossPoints and the size from MainHelper's stone radius and diameter, and initBitmap
 * builds the paint and rectangle from that box. onDraw then centres the text in the box each time
 * the view draws. The static TEXT_SIZE is shared by all marks and is read only when a mark is
 * built.
 */
package com.telnozo.life;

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

/**
 * 功能：生活棋谱字母标记
 */
public class LifeLetterMark extends View {

    public int crossX, crossY;      //交叉点坐标
    public short wcoord;            //wcoord坐标

    private RectF rect;             //矩形
    protected Paint paint;          //画笔-写字标记

    private String letter;          //字母
    public float left, right, top, bottom;      //字母矩形边界范围
    /**
     * setTextSize changes this for marks created afterwards only; existing marks keep the size
     * already set on their paint.
     */
    private static int TEXT_SIZE = 12;          //字体大小

    public LifeLetterMark(Context context, int intersectionX, int intersectionY, char text) {
        super(context);

        crossX = intersectionX;
        crossY = intersectionY;
        wcoord = Coord.parseWCoord(crossX, crossY);     //解析wcoord

        //根据坐标换算字母实际居中显示的边界范围
        left = TelnozoUtil.crossPoints[crossX][crossY].getX() - MainHelper.chessRadius;
        top = TelnozoUtil.crossPoints[crossX][crossY].getY() - MainHelper.chessRadius;
        right = left + MainHelper.chessDiameter;
        bottom = top + MainHelper.chessDiameter;

        letter = String.valueOf(text);
        initBitmap(left, top, right, bottom);
    }

    /*
     * 功能：初始化绘图部件
     */
    private void initBitmap(float left, float top, float right, float bottom) {
        paint = new Paint();
        paint.setTextSize(TEXT_SIZE);
        paint.setColor(Color.BLUE);
        paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        rect = new RectF(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
        int xWidth = (int)paint.measureText(letter);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
        // Places the baseline so the full text height is vertically centred; fontMetrics.top is
        // negative, so subtracting it moves down. With a 40-pixel box, top -13 and bottom 3, the
        // baseline is rect.top + 12 + 13 = rect.top + 25.
        float newY = rect.top + (rect.bottom - rect.top - fontTotalHeight) / 2 - fontMetrics.top;
        // The horizontal centre uses the text width truncated to int and halved with integer
        // division.
        canvas.drawText(letter, (rect.left + rect.right) / 2 - xWidth / 2, newY, paint);
    }

    /*
     * 功能：计算字体高度
     */
    public static int getFontHeight(float fontSize)  {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Measures ascent to descent, a tighter span than the top-to-bottom range that onDraw
        // centres with.
        return (int) (fm.descent - fm.ascent);
    }

    /*
    * 功能：设置字体大小，返回原字体大小
    */
    public static int setTextSize(int newTextSize)  {
        int oldTextSize = TEXT_SIZE;
        TEXT_SIZE = newTextSize;
         // Returns the old size so a caller can restore it afterwards.
         return oldTextSize;
    }


}
