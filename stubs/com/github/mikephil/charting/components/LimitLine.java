package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

/* Stand-in for the chart library (not served here): keeps what the app hands it. */
public class LimitLine {
    public enum LimitLabelPosition { LEFT_TOP }

    public final String label;
    public int color = Color.BLACK;

    /**
     * Drops limit, unlike the library's LimitLine, which stores it.
     */
    public LimitLine(float limit, String label) {
        this.label = label;
    }

    public void a(float lineWidth) {
    }

    public void a(int color) {
        this.color = color;
    }

    public void a(float lineLength, float spaceLength, float phase) {
    }

    public void a(LimitLabelPosition position) {
    }

    public void e(float textSize) {
    }

    public void a(Typeface typeface) {
    }
}
