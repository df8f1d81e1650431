/*
 * Maps a chart axis position to one of four season labels, one per whole-number value.
 */
package com.telnozo.common;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class XAxisValueFormatter implements IAxisValueFormatter{
    private String[] xStrs = {"春","夏","秋","冬"};

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // The cast truncates toward zero, so 2.9 becomes 2 and shows the third label.
        int index = (int)value;
        // Any index of 4 or more falls back to the first label; e.g. 5.7 becomes 5, then 0.
        index = index>=4?0:index;
        return xStrs[index];
    }
}
