package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

import unnamed.ChartAxis;

/* Stand-in for the chart library (not served here): keeps what the app hands it. */
public class YAxis extends ChartAxis {
    public enum AxisDependency { LEFT }

    public final List<LimitLine> limitLines = new ArrayList<>();

    public void a(LimitLine limitLine) {
        limitLines.add(limitLine);
    }

    public void m() {
        limitLines.clear();
    }

    public void d(boolean enabled) {
    }

    public void e(boolean enabled) {
    }

    public void f(float spacePercent) {
    }
}
