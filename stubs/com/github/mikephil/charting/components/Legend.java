package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/* Stand-in for the chart library (not served here): keeps what the app hands it. */
public class Legend {
    public enum LegendForm { NONE }

    public enum LegendHorizontalAlignment { CENTER }

    public enum LegendVerticalAlignment { TOP }

    public void e(float textSize) {
    }

    public void a(Typeface typeface) {
    }

    public void a(LegendForm form) {
    }

    public void a(LegendHorizontalAlignment alignment) {
    }

    public void a(LegendVerticalAlignment alignment) {
    }
}
