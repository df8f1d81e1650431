/*
 * Draws a round AI marker centred on one board crossing point, with an optional text label. The
 * constructor works out a square around the crossing and then calls initBitmap, which builds the
 * rectangle and the text paint that onDraw later uses. A non-empty label gets a purple circle with
 * the text centred in it; an empty label gets a smaller green circle and no text. The two circle
 * bitmaps are static, so they are decoded only once and then shared by every instance.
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
 * 类名	: AIHelperFlag
 * 描述	:AI辅助标记
 *
 */
public class AIHelperFlag extends View
{

    public float left, top, right, bottom;
    private RectF rect;
    private Paint paint;
    private Bitmap chessBitmap;
    private static final int TEXT_SIZE = 16;
    public int color = 0;
    public short wcoord; // 坐标
    public int crossX;
    public int crossY;
    private int fontsize = TEXT_SIZE; // 文字大小
    private boolean bFirst = false; // 是否选点首
    private String strLabel;
    /**
     * These stay null until the first instance's initBitmap decodes them, and from then on every
     * marker reuses them.
     */
    public static Bitmap aihelpBitmap;
    public static Bitmap aihelpBitmap_green;

    /**
     * coord is split into column and row indices into TelnozoUtil.crossPoints, so both must fall
     * inside that array; label must be non-null because its length is read here.
     */
    public AIHelperFlag(Context context, short coord, String label, boolean bf)
    {
        super(context);
        wcoord = coord;

        crossX = Coord.parseCroosX(coord);
        crossY = Coord.parseCroosY(coord);
        TelnozoUtil.crossPoints[crossX][crossY].getX();
        TelnozoUtil.crossPoints[crossX][crossY].getY();
        float radius = MainHelper.chessRadius;

        // An empty label shrinks the radius to 80%, so the green marker is smaller; for example,
        // chessRadius 20 gives 16 and a 32-pixel square.
        if (label.length() == 0)
        {
            radius = (float) (MainHelper.chessRadius * 0.8);
        }

        // The bounds form a square of side 2 × radius centred on the crossing's pixel position.
        left = TelnozoUtil.crossPoints[crossX][crossY].getX() - radius;
        top = TelnozoUtil.crossPoints[crossX][crossY].getY() - radius;
        right = TelnozoUtil.crossPoints[crossX][crossY].getX() + radius;
        bottom = TelnozoUtil.crossPoints[crossX][crossY].getY() + radius;
        strLabel = label;
        bFirst = bf;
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
            if (getFontHeight(size) * 1.0f < maxHeight)
            {
                break;
            }
            size--;
        }
        fontsize = size - 1;
        // 设置字体大小
        paint.setTextSize(size);
        
        // The first-choice marker draws its label in yellow fake-bold; every other marker draws it
        // in plain black.
        if(bFirst)
        {
            paint.setFakeBoldText(true);
            paint.setColor(Color.YELLOW);
        }
        else
        {
            paint.setColor(Color.BLACK);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // The filter adds anti-aliasing and bitmap filtering to everything drawn on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (!strLabel.isEmpty())
        {
            canvas.drawBitmap(aihelpBitmap, null, rect, null);
            // 画文字
            // 取得字符串长度
        	int xLength = (int)paint.measureText(strLabel); 
        	Paint.FontMetrics fontMetrics = paint.getFontMetrics(); 
    		// This baseline centres the font's top-to-bottom box in the rectangle. For example,
    		// rect.top 0 with height 40 and metrics top −20 and bottom 5 gives (40 − 5 − 20) / 2 =
    		// 7.5, so y = 7.5 + 20 = 27.5.
    		float y = rect.top + (rect.bottom - rect.top - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
    		// The text is centred horizontally by moving left by half of its width, which is
    		// truncated to an int.
    		canvas.drawText(strLabel, (rect.left + rect.right)/2 - (xLength/ 2), y, paint);
        }
        else
        {
            canvas.drawBitmap(aihelpBitmap_green, null, rect, null);
        }
    }
    // 获得字体高度
    public static int getFontHeight(float fontSize)
    {
        // A fresh default Paint is used here, so the result depends only on the size and not on
        // any marker's paint settings.
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int)(fm.descent - fm.ascent);
    }
}
