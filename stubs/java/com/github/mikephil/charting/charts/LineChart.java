// Stand-in for MPAndroidChart's line chart, written from the app's calls: a View that keeps its data and
// axes, draws each data set's line scaled to its axis, and reports the entry nearest (by x) to a tap.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * The description is never drawn here even when enabled, unlike the library, which draws its
 * description text in a corner.
 */
public class LineChart extends View {
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private LineData data;
    private OnChartValueSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    // Set by layoutChart(): plot area and the x range and y ranges (left, right) it shows.
    private final RectF plot = new RectF();
    private float[] xRange, leftRange, rightRange;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(10 * density);
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Pinch and double-tap zoom are not offered, so there is nothing to switch. */
    public void setScaleEnabled(boolean enabled) {
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    private boolean layoutChart() {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        float[] left = {Float.MAX_VALUE, -Float.MAX_VALUE}, right = {Float.MAX_VALUE, -Float.MAX_VALUE};
        if (data == null) {
            return false;
        }
        for (ILineDataSet set : data.getDataSets()) {
            float[] y = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? right : left;
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                y[0] = Math.min(y[0], e.getY());
                y[1] = Math.max(y[1], e.getY());
            }
        }
        if (xMin > xMax) {
            return false;
        }
        xRange = xAxis.range(xMin, xMax);
        leftRange = left[0] > left[1] ? axisLeft.range(0, 1) : axisLeft.range(left[0], left[1]);
        rightRange = right[0] > right[1] ? axisRight.range(0, 1) : axisRight.range(right[0], right[1]);
        float text = paint.getTextSize();
        plot.set(getPaddingLeft() + text / 2 + labelWidth(axisLeft, leftRange), getPaddingTop() + text * 1.5f,
                getWidth() - getPaddingRight() - text / 2 - labelWidth(axisRight, rightRange),
                getHeight() - getPaddingBottom() - text * 3);
        return plot.width() > 0 && plot.height() > 0;
    }

    private float labelWidth(YAxis axis, float[] range) {
        float w = 0;
        if (axis.isEnabled() && axis.getLabelPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            for (float v : axis.labels(range[0], range[1])) {
                w = Math.max(w, paint.measureText(label(axis, v)) + paint.getTextSize() / 2);
            }
        }
        return w;
    }

    private static String label(AxisBase axis, float v) {
        return axis.getValueFormatter().getFormattedValue(v, axis);
    }

    private float toX(float x) {
        return plot.left + (x - xRange[0]) / (xRange[1] - xRange[0]) * plot.width();
    }

    private float toY(float y, float[] range) {
        return plot.bottom - (y - range[0]) / (range[1] - range[0]) * plot.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data set, nothing is drawn here, while the library's chart draws its no-data
        // text.
        if (!layoutChart()) {
            return;
        }
        float text = paint.getTextSize();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        drawYAxis(canvas, axisLeft, leftRange, true);
        drawYAxis(canvas, axisRight, rightRange, false);
        if (xAxis.isEnabled()) {
            paint.setTypeface(xAxis.getTypeface());
            paint.setTextAlign(Paint.Align.CENTER);
            boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
            for (float v : xAxis.labels(xRange[0], xRange[1])) {
                paint.setColor(Color.DKGRAY);
                canvas.drawText(label(xAxis, v), toX(v), top ? plot.top - text / 4 : plot.bottom + text * 1.2f, paint);
            }
        }
        paint.setTextAlign(Paint.Align.LEFT);
        float legendX = plot.left;
        List<ILineDataSet> sets = data.getDataSets();
        for (ILineDataSet set : sets) {
            float[] range = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? rightRange : leftRange;
            Path path = new Path();
            float lastX = 0, lastY = 0;
            for (Entry e : set.getEntries()) {
                float x = toX(e.getX()), y = toY(e.getY(), range);
                if (path.isEmpty()) {
                    path.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                    path.cubicTo((lastX + x) / 2, lastY, (lastX + x) / 2, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                lastX = x;
                lastY = y;
            }
            paint.setColor(set.getColor());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.5f * density);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            if (set.isDrawCirclesEnabled()) {
                float r = set.getCircleRadius() * density;
                for (Entry e : set.getEntries()) {
                    float x = toX(e.getX()), y = toY(e.getY(), range);
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(x, y, r, paint);
                    if (set.isDrawCircleHoleEnabled()) {
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle(x, y, r / 2, paint);
                    }
                }
            }
            // legend: a colour square and the set's label, below the x labels
            float legendY = getHeight() - getPaddingBottom() - text / 2;
            paint.setColor(set.getColor());
            canvas.drawRect(legendX, legendY - text * 0.8f, legendX + text * 0.8f, legendY, paint);
            paint.setColor(Color.DKGRAY);
            String name = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(name, legendX + text, legendY, paint);
            legendX += text * 2 + paint.measureText(name);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] range, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        boolean inside = axis.getLabelPosition() == YAxis.YAxisLabelPosition.INSIDE_CHART;
        paint.setTypeface(axis.getTypeface());
        paint.setTextAlign(left != inside ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float pad = paint.getTextSize() / 4;
        float x = left ? (inside ? plot.left + pad : plot.left - pad) : (inside ? plot.right - pad : plot.right + pad);
        for (float v : axis.labels(range[0], range[1])) {
            float y = toY(v, range);
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(plot.left, y, plot.right, y, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(label(axis, v), x, y + paint.getTextSize() / 3, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every release counts as a tap, even at the end of a drag, and is answered with the entry
        // nearest by x across all sets; the library picks taps through its own gesture handling
        // and also offers dragging and zooming, which this View lacks.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        performClick();
        if (listener == null) {
            return true;
        }
        Entry nearest = null;
        int nearestSet = -1;
        if (layoutChart()) {
            float x = xRange[0] + (event.getX() - plot.left) / plot.width() * (xRange[1] - xRange[0]);
            List<ILineDataSet> sets = data.getDataSets();
            for (int i = 0; i < sets.size(); i++) {
                for (Entry e : sets.get(i).getEntries()) {
                    if (nearest == null || Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x)) {
                        nearest = e;
                        nearestSet = i;
                    }
                }
            }
        }
        if (nearest == null) {
            listener.onNothingSelected();
        } else {
            listener.onValueSelected(nearest, new Highlight(nearest.getX(), nearestSet));
        }
        return true;
    }
}
