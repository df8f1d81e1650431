// Stand-in for MPAndroidChart's axis settings, written from the app's calls; the stand-in LineChart reads them.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class AxisBase {
    private boolean enabled = true;
    private Typeface typeface = Typeface.DEFAULT;
    private float granularity;
    private int labelCount = 6;
    private boolean forceLabels;
    private IAxisValueFormatter formatter;
    private float axisMinimum = Float.NaN, axisMaximum = Float.NaN;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setLabelCount(int count, boolean force) {
        // Only the lower bound of 2 is kept here, while the library also caps the count at 25.
        labelCount = Math.max(2, count);
        forceLabels = force;
    }

    public IAxisValueFormatter getValueFormatter() {
        // Unset, a whole value prints as an integer and others with one decimal, while the
        // library's default formatter takes its decimals from the label step.
        return formatter != null ? formatter : new IAxisValueFormatter() {
            public String getFormattedValue(float value, AxisBase axis) {
                return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.format("%.1f", value);
            }
        };
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        this.formatter = formatter;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    /** Range shown: the set minimum/maximum, else the data's (dataMin, dataMax) widened by spaceTop(). */
    public float[] range(float dataMin, float dataMax) {
        float min = Float.isNaN(axisMinimum) ? dataMin : axisMinimum;
        float max = Float.isNaN(axisMaximum) ? dataMax + (dataMax - dataMin) * spaceTop() / 100f : axisMaximum;
        return max > min ? new float[]{min, max} : new float[]{min, min + 1};
    }

    protected float spaceTop() {
        return 0;
    }

    /** Values to label in [min, max]: labelCount even steps if forced, else round steps of at least the granularity. */
    public float[] labels(float min, float max) {
        float step = (max - min) / (labelCount - 1);
        if (!forceLabels) {
            float p = (float) Math.pow(10, Math.floor(Math.log10(step)));
            step = step <= p ? p : step <= 2 * p ? 2 * p : step <= 5 * p ? 5 * p : 10 * p;
            step = Math.max(step, granularity);
            min = (float) Math.ceil(min / step) * step;
        }
        float[] values = new float[(int) Math.floor((max - min) / step + 1e-3) + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = min + i * step;
        }
        return values;
    }
}
