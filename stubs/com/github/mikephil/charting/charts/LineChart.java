package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineDataSet;

import unnamed.ChartEntry;
import unnamed.ChartLineData;
import unnamed.LineSeries;

/*
 * Stand-in for the chart library (not served here). No renderer: it draws each data set as a plain
 * polyline over the axis maxima and the left axis' limit line label, so the screen shows it live.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ChartLineData data;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(3f);
        paint.setTextSize(28f);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public ChartLineData getData() {
        return data;
    }

    public void setData(ChartLineData data) {
        this.data = data;
        invalidate();
    }

    /**
     * Ignored here; in the library, enabling this fills the plot area with the grid background
     * colour.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setGridBackgroundColor(int color) {
    }

    /**
     * Ignored here; in the library, false turns off the chart's gestures and highlighting.
     */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setDescription(String description) {
    }

    public void h() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing until both axis maxima are set, whereas the library derives axis ranges
        // from the data.
        if (data == null || xAxis.maximum <= 0 || axisLeft.maximum <= 0) return;
        paint.setStyle(Paint.Style.STROKE);
        for (LineSeries series : data.dataSets) {
            LineDataSet dataSet = (LineDataSet) series;
            Path line = new Path();
            for (ChartEntry entry : dataSet.entries) {
                float x = entry.x / xAxis.maximum * getWidth();
                float y = getHeight() - entry.y / axisLeft.maximum * getHeight();
                if (line.isEmpty()) line.moveTo(x, y);
                else line.lineTo(x, y);
            }
            paint.setColor(dataSet.color);
            canvas.drawPath(line, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (LimitLine limitLine : axisLeft.limitLines) {
            paint.setColor(limitLine.color);
            canvas.drawText(limitLine.label, 8f, 32f, paint);
        }
    }
}
