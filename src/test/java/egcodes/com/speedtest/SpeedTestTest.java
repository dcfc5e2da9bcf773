/*
 * Checks the speed test end to end. The main activity's menu item starts the speedtest package's
 * MainActivity, a local SpeedTestServer on port 8080 answers it, and ping, download and upload
 * must all read above zero. After the server stops, a second run must report a failure.
 */
package egcodes.com.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.norteto.internet.speed.meter.internetspeedmeter.internetspeedtest.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {

    private static String runTest(MainActivity speedTest) throws InterruptedException {
        speedTest.startButton.performClick();
        // Polls up to 400 × 50 ms, about 20 s, until the start button is enabled again, idling the
        // main looper each time so posted UI updates run.
        for (int wait = 0; wait < 400 && !speedTest.startButton.isEnabled(); wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return speedTest.statusText.getText().toString();
    }

    private static double result(TextView readout) {
        // Expects readouts as words separated by spaces with the number second; any other format
        // throws here.
        return Double.parseDouble(readout.getText().toString().split(" ")[1]);
    }

    @Test
    public void menuOpensSpeedTestThatMeasuresAgainstServer() throws Exception {
        ActivityController<com.norteto.internet.speed.meter.internetspeedmeter.internetspeedtest.activity.MainActivity> app =
                Robolectric.buildActivity(com.norteto.internet.speed.meter.internetspeedmeter.internetspeedtest.activity.MainActivity.class).setup();
        shadowOf(app.get()).clickMenuItem(R.id.iv_speed_test);
        MainActivity speedTest = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app.get()).getNextStartedActivity()).setup().get();
        // Pauses the main activity so its loops stop while the speed test runs.
        app.pause();
        HttpServer server = SpeedTestServer.start(8080);
        try {
            assertEquals("Done", runTest(speedTest));
            assertTrue(result(speedTest.pingText) > 0);
            assertTrue(result(speedTest.downloadText) > 0);
            assertTrue(result(speedTest.uploadText) > 0);
        } finally {
            server.stop(0);
        }
        assertTrue(runTest(speedTest).startsWith("Test failed"));
    }
}
