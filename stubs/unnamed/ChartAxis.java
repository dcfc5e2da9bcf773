package unnamed;

import android.graphics.Typeface;

/* Stand-in for the chart library (not served here): keeps what the app hands it. */
public class ChartAxis {
    public float maximum;
    public AxisLabelFormatter formatter;

    public void a(float lineLength, float spaceLength, float phase) {
    }

    public void a(int labelCount, boolean force) {
    }

    public void a(float minimum) {
    }

    public void b(float maximum) {
        this.maximum = maximum;
    }

    public void a(boolean enabled) {
    }

    public void e(float textSize) {
    }

    public void a(Typeface typeface) {
    }

    public void a(AxisLabelFormatter formatter) {
        this.formatter = formatter;
    }
}
