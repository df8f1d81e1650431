// Stand-in for the kankan wheel picker View, written from the app's calls: it shows the current item
// between its neighbours; a vertical drag or fling, or a tap above/below the middle, moves the index
// (wrapping round when cyclic), and the text eases back into place with the set interpolator.
package kankan.wheel.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class WheelView extends View {
    private StrericWheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private Interpolator interpolator = new DecelerateInterpolator();
    private float offset; // drag distance not yet turned into index steps, in pixels
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private ValueAnimator settling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(18 * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (settling != null) {
                    settling.cancel();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                offset -= dy;
                int steps = (int) (-offset / itemHeight());
                if (steps != 0 && moveBy(steps)) {
                    offset += steps * itemHeight();
                }
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                moveBy((int) (-vy / (10 * itemHeight())));
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                float middle = getHeight() / 2f;
                if (Math.abs(e.getY() - middle) > itemHeight() / 2) {
                    moveBy(e.getY() < middle ? -1 : 1);
                }
                return true;
            }
        });
    }

    public void setAdapter(StrericWheelAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        invalidate();
    }

    public StrericWheelAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (adapter != null && adapter.getItemsCount() > 0) {
            int n = adapter.getItemsCount();
            // An out-of-range index on a non-cyclic wheel is clamped to the nearest end here,
            // while the kankan wheel ignores it and keeps the current item.
            currentItem = cyclic ? (index % n + n) % n : Math.max(0, Math.min(index, n - 1));
            invalidate();
        }
    }

    public String getCurrentItemValue() {
        return adapter == null || adapter.getItemsCount() == 0 ? null : adapter.getItem(currentItem);
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    private float itemHeight() {
        return paint.getTextSize() * 2;
    }

    /** Moves the index by steps; false when a non-cyclic wheel is already at that end. */
    private boolean moveBy(int steps) {
        int old = currentItem;
        setCurrentItem(currentItem + steps);
        return currentItem != old;
    }

    private void settle() {
        settling = ValueAnimator.ofFloat(offset, 0);
        settling.setInterpolator(interpolator);
        settling.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        settling.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestures.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && offset != 0) {
            settle();
        }
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int n = adapter.getItemsCount();
        float h = itemHeight(), middle = getHeight() / 2f + offset;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, getHeight() / 2f - h / 2, getWidth(), getHeight() / 2f - h / 2, paint);
        canvas.drawLine(0, getHeight() / 2f + h / 2, getWidth(), getHeight() / 2f + h / 2, paint);
        // Always five rows here; the kankan wheel shows its setVisibleItems count.
        for (int i = -2; i <= 2; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = (index % n + n) % n;
            } else if (index < 0 || index >= n) {
                continue;
            }
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(adapter.getItem(index), getWidth() / 2f, middle + i * h + paint.getTextSize() / 3, paint);
        }
    }
}
