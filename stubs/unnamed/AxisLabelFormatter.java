package unnamed;

/* Stand-in for the chart library (not served here): keeps what the app hands it. */
public interface AxisLabelFormatter {
    String getFormattedValue(float value, ChartAxis axis);
}
