// Stand-in for MPAndroidChart's BarDataSet (com.github.mikephil.charting, v2 API), which no registry serves usably here: keeps its entries and the settings this app makes.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet {

    private final List<BarEntry> yVals;
    private final String label;
    private int valueTextColor;
    private int[] colors;
    private float valueTextSize;

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<BarEntry> getYVals() {
        return yVals;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }
}
