// Stand-in for MPAndroidChart's y axis (left or right of the chart).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;
    private float spaceTop = 10f;

    public YAxisLabelPosition getLabelPosition() {
        return position;
    }

    public void setPosition(YAxisLabelPosition position) {
        this.position = position;
    }

    /** Extra room above the highest value, in percent of the data's range. */
    public void setSpaceTop(float percent) {
        spaceTop = percent;
    }

    @Override
    protected float spaceTop() {
        return spaceTop;
    }
}
