package com.telnozo.common;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/**
 * Labels the win-rate axis, whose values are percents (GameEngine scales the rates by 100), e.g. 40 gives "40%".
 */
public class MyAxisValueFormatter implements IAxisValueFormatter{

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return Math.round(value) + "%";
    }
}
