// Stand-in for MPAndroidChart's XAxis (com.github.mikephil.charting, v2 API), which no registry serves usably here: keeps the settings this app makes.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition position;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
