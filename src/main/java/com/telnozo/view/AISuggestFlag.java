/*
 * Draws an AI move suggestion as a circle over a board crossing, showing the move name with its
 * visit count on a second line below it. The constructor places a square around the crossing and
 * then calls initBitmap, which builds the rectangle and two bold black paints. The second paint is
 * one point smaller and is used for the visit count. onDraw shows a green circle for index 0 and a
 * purple one otherwise, and writes the two text lines only when the label is non-empty. The circle
 * bitmaps are static to this class and are decoded once for all instances.
 */
package com.telnozo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.view.View;

import com.telnozo.R;
import com.telnozo.activity.MainHelper;
import com.telnozo.jni.common.Coord;
import com.telnozo.util.TelnozoUtil;

/**
 * 类名	: AISuggestFlag
 * 描述	:AI建议招法
 *
 */
public class AISuggestFlag extends View
{

    public float left, top, right, bottom;
    private RectF rect;
    private Paint paint;
    private Paint paint2;
    private Bitmap chessBitmap;
    private static final int TEXT_SIZE = 16;
    public int color = 0;
    public short wcoord; // 坐标
    public int crossX;
    public int crossY;
    private int fontsize = TEXT_SIZE; // 文字大小
    private String strLabel; // 招法名称
    private String strVisits; // 招法访问次数
    public static Bitmap aihelpBitmap;
    public static Bitmap aihelpBitmap_green;
    /**
     * Only index 0 picks the green circle; the default of −1 and every other value give purple.
     */
    private int nIndex = -1;

    public AISuggestFlag(Context context, short coord, String label, String visits, int nIdx)
    {
        super(context);
        wcoord = coord;

        crossX = Coord.parseCroosX(coord);
        crossY = Coord.parseCroosY(coord);
        TelnozoUtil.crossPoints[crossX][crossY].getX();
        TelnozoUtil.crossPoints[crossX][crossY].getY();
        float radius = MainHelper.chessRadius;

        // An empty label makes the circle 80% of the normal radius, and onDraw then leaves out
        // both text lines.
        if (label.length() == 0)
        {
            radius = (float) (MainHelper.chessRadius * 0.8);
        }

        left = TelnozoUtil.crossPoints[crossX][crossY].getX() - radius;
        top = TelnozoUtil.crossPoints[crossX][crossY].getY() - radius;
        right = TelnozoUtil.crossPoints[crossX][crossY].getX() + radius;
        bottom = TelnozoUtil.crossPoints[crossX][crossY].getY() + radius;
        strLabel = label;
        nIndex = nIdx;
        strVisits = visits; 
        initBitmap(left, top, right, bottom);
    }

    private void initBitmap(float left, float top, float right, float bottom)
    {
        if(aihelpBitmap == null)
        {
            aihelpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.purplecircle);
        }
        if(aihelpBitmap_green == null)
        {
            aihelpBitmap_green = BitmapFactory.decodeResource(getResources(), R.drawable.greencircle);
        }
    	rect = new RectF(left, top, right, bottom);
        paint = new Paint();
        paint2 = new Paint();
        // 从大到小找合适的字体大小
        float maxHeight = (right - left) * 0.55f;
        int size = 50;
        while (true)
        {
            if (size <= 10)
            {
                size = 15;
                break;
            }
            // This is the same downward search as AIHelperFlag's: the first size from 50 whose
            // height is under 55% of the width, or 15 if the search reaches 10.
            if (AIHelperFlag.getFontHeight(size) * 1.0f < maxHeight)
            {
                break;
            }
            size--;
        }
        // The chosen size is lowered by 3, and the visit paint gets one less than that. For
        // example, a search result of 20 gives 17 for the label and 16 for the visits, and the
        // fallback of 15 gives 12 and 11.
        size -= 3;
        fontsize = size;
        // 设置字体大小
        paint.setTextSize(size);
        paint2.setTextSize(fontsize - 1);
        paint.setFakeBoldText(true);
        paint.setColor(Color.BLACK);
        paint2.setFakeBoldText(true);
        paint2.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (nIndex == 0)
        {
            canvas.drawBitmap(aihelpBitmap_green, null, rect, null);
        }
        else
        {
            canvas.drawBitmap(aihelpBitmap, null, rect, null);
        }
        // 画文字+访问次数
        if (!strLabel.isEmpty())
        {
        	int xLength = (int)paint.measureText(strLabel); 
        	Paint.FontMetrics fontMetrics = paint.getFontMetrics(); 
    		// This is the baseline that would centre a single line of label text vertically in the
    		// circle.
    		float y = rect.top + (rect.bottom - rect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
    		Paint.FontMetrics fs2 = paint.getFontMetrics();
    		// The line height comes from the label paint, not paint2, and is truncated to an int
    		// before both lines use it.
    		float hh = (int)(fs2.descent - fs2.ascent);
    		// The label sits half a line above the centred baseline and the visits half a line
    		// below it. For example, hh 20 puts them at y − 10 and y + 10.
    		float y2 = y - hh * 0.5f;
    		canvas.drawText(strLabel, (rect.left + rect.right)/2 - (xLength/ 2), y2, paint);
    		// The visit count is measured with its own smaller paint so that it is centred by its
    		// own width; strVisits must be non-null here.
    		xLength = (int)paint2.measureText(strVisits);
    		y2 = y + hh * 1.0f - hh * 0.5f;
    		canvas.drawText(strVisits, (rect.left + rect.right)/2 - (xLength/ 2), y2, paint2);
        }
    }
    // 获得字体高度
    public static int getFontHeight(float fontSize)
    {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int)(fm.descent - fm.ascent);
    }
}
