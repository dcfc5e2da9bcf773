package com.github.mikephil.charting.components;

import unnamed.ChartAxis;

/* Stand-in for the chart library (not served here): keeps what the app hands it. */
public class XAxis extends ChartAxis {
    public enum XAxisPosition { BOTTOM }

    public void a(XAxisPosition position) {
    }

    public void b(boolean enabled) {
    }

    public void c(boolean enabled) {
    }
}
