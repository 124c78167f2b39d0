// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which the configured repository
// does not serve. A part of the chart that can be hidden and has a text style.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

public abstract class ComponentBase {
    protected boolean enabled = true;
    protected Typeface typeface = null;
    // in dp
    protected float textSize = 10f;
    protected int textColor = Color.BLACK;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /**
     * The size in dp.
     */
    public void setTextSize(float size) {
        this.textSize = size;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getTextColor() {
        return textColor;
    }
}
