// Stand-in for MPAndroidChart's ColorTemplate (com.github.mikephil.charting, v2 API), which no registry serves usably here: the one palette this app uses.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    public static final int[] COLORFUL_COLORS = {
            Color.rgb(204, 51, 85), Color.rgb(255, 110, 10), Color.rgb(240, 195, 10),
            Color.rgb(100, 150, 40), Color.rgb(170, 100, 60)
    };
}
