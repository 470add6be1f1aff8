// Stand-in for MPAndroidChart's YAxis (com.github.mikephil.charting, v2 API), which no registry serves usably here: keeps the settings this app makes.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
