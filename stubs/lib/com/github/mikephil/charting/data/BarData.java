// Stand-in for MPAndroidChart's BarData (com.github.mikephil.charting, v2 API), which no registry serves usably here: keeps the x labels and the data set, with the members this app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public class BarData {

    private final List<String> xVals;
    private final BarDataSet dataSet;
    private ValueFormatter valueFormatter;

    public BarData(List<String> xVals, BarDataSet dataSet) {
        this.xVals = xVals;
        this.dataSet = dataSet;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public BarDataSet getDataSetByIndex(int index) {
        return index == 0 ? dataSet : null;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }
}
