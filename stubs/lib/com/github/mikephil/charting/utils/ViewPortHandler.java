// Stand-in for MPAndroidChart's ViewPortHandler (com.github.mikephil.charting, v2 API), which no registry serves usably here: only a parameter type of ValueFormatter in this app.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
