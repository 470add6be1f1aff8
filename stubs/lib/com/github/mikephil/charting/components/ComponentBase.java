// Stand-in for MPAndroidChart's ComponentBase (com.github.mikephil.charting, v2 API), which no registry serves usably here: keeps the settings this app makes.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
