package com.github.mikephil.charting.data;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

import unnamed.ChartEntry;
import unnamed.LineSeries;

/* Stand-in for the chart library (not served here): keeps what the app hands it. */
public class LineDataSet implements LineSeries {
    public final List<ChartEntry> entries;
    public int color;

    /**
     * Drops label, unlike the library's LineDataSet, which keeps it and shows it in the legend.
     */
    public LineDataSet(List<ChartEntry> entries, String label) {
        this.entries = entries;
    }

    public void b(int color) {
        this.color = color;
    }

    public void a(float lineLength, float spaceLength, float phase) {
    }

    public void b(float lineLength, float spaceLength, float phase) {
    }

    public void f(float width) {
    }

    public void e(float radius) {
    }

    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }

    public void a(float textSize) {
    }

    public void c(boolean enabled) {
    }

    public void c(float width) {
    }

    public void b(float size) {
    }

    public void f(int fillColor) {
    }

    public void a(Drawable fill) {
    }

    public void a(YAxis.AxisDependency dependency) {
    }
}
