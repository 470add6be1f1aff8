// Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting, v2 API), which no registry serves usably here: keeps the settings this app makes.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

    private boolean drawGridLines = true;

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }
}
