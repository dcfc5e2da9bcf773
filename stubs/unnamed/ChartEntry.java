package unnamed;

/* Stand-in for the chart library (not served here): keeps what the app hands it. */
public class ChartEntry {
    public final float x;
    public final float y;

    public ChartEntry(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
