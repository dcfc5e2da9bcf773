/*
 * Not an assertion test: it drives MainActivity and DataService under Robolectric with native
 * graphics, feeds scripted TrafficStats counters, prints the on-screen totals, today's row and the
 * speeds, and renders the decor view to a PNG. The activity is set up first so that it starts
 * DataService; the recorded start intent is then used to create the service by hand, because
 * Robolectric only records started services.
 */
package com.norteto.internet.speed.meter.internetspeedmeter.internetspeedtest.activity;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norteto.internet.speed.meter.internetspeedmeter.internetspeedtest.R;
import com.norteto.internet.speed.meter.internetspeedmeter.internetspeedtest.service.DataService;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTrafficStats;

import unnamed.DailyUsage;

/**
 * The start: launches the app as the phone does, plays ten seconds of traffic and saves the screen
 * as target/screen.png. Run with: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Robolectric.buildService(DataService.class, shadowOf(activity).getNextStartedService()).create();
        // Eleven readings from 0 to 10, and the first only sets the service's baseline. Received
        // bytes are second × (200000 + 30000 × (second % 4)), so download varies; for example,
        // second 2 gives 520000 and second 3 gives 870000, a 350000 B/s step.
        for (int second = 0; second <= 10; second++) {
            ShadowTrafficStats.setTotalRxBytes(second * (200_000 + 30_000 * (second % 4)));
            ShadowTrafficStats.setTotalTxBytes(second * 40_000);
            ShadowTrafficStats.setMobileRxBytes(second * 50_000);
            ShadowTrafficStats.setMobileTxBytes(second * 10_000);
            Thread.sleep(1000);
            // idleFor moves the main looper's clock one second ahead, so the service's one-second
            // postDelayed tick runs once per reading.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        DailyUsage today = activity.usageRecords.get(0);
        System.out.println("Wi-Fi " + text(activity, R.id.id_wifi) + ", Mobile " + text(activity, R.id.id_mobile)
                + ", Total " + text(activity, R.id.id_total));
        System.out.println(today.date + ": Wi-Fi " + today.wifi + ", Mobile " + today.mobile + ", Total " + today.total);
        System.out.println("Download " + text(activity, R.id.text_download) + ", Upload " + text(activity, R.id.text_upload));
        View screen = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size; with native graphics mode, drawing produces real
        // pixels for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        controller.pause();
    }

    private static CharSequence text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
