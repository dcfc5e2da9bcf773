package unnamed;

import android.os.Build;

/* Stand-in for the chart library (not served here): keeps what the app hands it. */
public class ChartUtils {
    public static final double DEFAULT_DOUBLE = 0.0;

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }
}
