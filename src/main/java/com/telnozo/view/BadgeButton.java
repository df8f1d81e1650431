/*
 * Shows a button with a red circular badge in its top-right corner holding a count. The badge is
 * drawn over the normal button only while the count is positive.
 */
package com.telnozo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

public class BadgeButton extends AppCompatButton {
    private int badgeCount = 0;
    private int badgeSize;

    public BadgeButton(Context context) {
        super(context);
        init();
    }

    public BadgeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 将 dp 转换为 px
        badgeSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
    }

    public void setBadgeCount(int count) {
        this.badgeCount = count;
        // invalidate makes the view redraw, so a new count shows up straight away.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Zero and negative counts draw no badge at all.
        if (badgeCount > 0) {
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setAntiAlias(true);

            // The circle's centre is set in from the top and right edges by its radius, so the
            // circle touches both edges.
            int x = getWidth() - badgeSize/2;
            int y = badgeSize/2;

            canvas.drawCircle(x, y, badgeSize/2, paint);

            paint.setColor(Color.WHITE);
            paint.setTextSize(badgeSize * 0.6f);
            paint.setTextAlign(Paint.Align.CENTER);

            String text = String.valueOf(badgeCount);
            // The text is 60% of the diameter, and its baseline is moved down by 18% of the
            // diameter so the digits sit near the centre; for example, 32 px gives a text size of
            // 19.2 and an offset of 5.76.
            canvas.drawText(text, x, y + badgeSize * 0.18f, paint);
        }
    }
}
