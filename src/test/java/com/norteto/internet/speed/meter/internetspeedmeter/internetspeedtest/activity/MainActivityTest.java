/*
 * Robolectric tests of MainActivity against its collaborators. Each test resets TrafficStore's
 * statics, launches the activity with a full setup, and pauses it afterwards so its one-second
 * loops stop. tick() lets those loops run once, and daysBack builds day keys the same way the
 * service writes them. The tests cover the service start and banner, the 30-day usage list and its
 * pruning, speed labels and chart scaling, pause and resume, the settings interstitial, and the
 * notification switch.
 */
package com.norteto.internet.speed.meter.internetspeedmeter.internetspeedtest.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.app.NotificationManager;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.norteto.internet.speed.meter.internetspeedmeter.internetspeedtest.R;
import com.norteto.internet.speed.meter.internetspeedmeter.internetspeedtest.service.DataService;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTrafficStats;

import unnamed.TrafficStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    /**
     * TrafficStore outlives a single test, so histories and speeds are rebuilt as 300 zeros;
     * otherwise one test's samples would leak into the next test's chart.
     */
    @Before
    public void resetTraffic() {
        TrafficStore.downloadHistory = new ArrayList<>(Collections.nCopies(300, 0L));
        TrafficStore.uploadHistory = new ArrayList<>(Collections.nCopies(300, 0L));
        TrafficStore.downloadSpeed = 0L;
        TrafficStore.uploadSpeed = 0L;
    }

    @After
    public void stopLoops() {
        controller.pause();
    }

    private MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Waits for the activity's one-second loops and runs what they posted. */
    static void tick() throws InterruptedException {
        // Sleeps 1.5 s so that at least one full one-second period passes in real time, then runs
        // everything queued on the main looper.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String daysBack(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        // Same pattern and default locale as DataService's dateFormat, so these strings equal the
        // keys it writes.
        return new SimpleDateFormat("MMM dd, yyyy").format(calendar.getTime());
    }

    @Test
    public void launchStartsServiceAndShowsScreen() {
        MainActivity activity = launch();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(DataService.class.getName(), started.getComponent().getClassName());
        LinearLayout banner = activity.findViewById(R.id.banner_container2);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals("0 MB", text(activity, R.id.id_total));
        assertEquals(30, activity.usageRecords.size());
        assertEquals("Today", activity.usageRecords.get(0).date);
    }

    @Test
    public void usageListReadsPastDaysAndPrunesOldOnes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Yesterday holds 1572864 B Wi-Fi (1.5 MB) and 1048576 B mobile (1 MB), 2.5 MB in total;
        // the entry from 45 days back lies outside the 30-day list and is expected to be deleted.
        context.getSharedPreferences("monthdata", Context.MODE_PRIVATE).edit()
                .putString(daysBack(1), "{\"WIFI_DATA\":\"1572864\",\"MOBILE_DATA\":\"1048576\"}")
                .putString(daysBack(45), "{\"WIFI_DATA\":\"1\",\"MOBILE_DATA\":\"1\"}")
                .commit();
        // Today's Wi-Fi is 1 MB, so the header sums yesterday and today: Wi-Fi 1.5 + 1 = 2.5 MB,
        // total 2.5 + 1 = 3.5 MB.
        context.getSharedPreferences("todaydata", Context.MODE_PRIVATE).edit().putLong("WIFI_DATA", 1048576).commit();
        MainActivity activity = launch();
        assertEquals(daysBack(1), activity.usageRecords.get(1).date);
        assertEquals("1.5 MB", activity.usageRecords.get(1).wifi);
        assertEquals("2.5 MB", activity.usageRecords.get(1).total);
        // A day with no monthdata entry shows 0 MB instead of being skipped.
        assertEquals("0 MB", activity.usageRecords.get(2).total);
        assertEquals("2.5 MB", text(activity, R.id.id_wifi));
        assertEquals("3.5 MB", text(activity, R.id.id_total));
        assertFalse(context.getSharedPreferences("monthdata", Context.MODE_PRIVATE).contains(daysBack(45)));

        // Today's row and the totals follow today's counter each second.
        context.getSharedPreferences("todaydata", Context.MODE_PRIVATE).edit().putLong("MOBILE_DATA", 2097152).commit();
        // Mobile today becomes 2 MB, so after one tick the header shows mobile 1 + 2 = 3 MB and
        // total 3.5 + 2 = 5.5 MB.
        tick();
        assertEquals("2 MB", activity.usageRecords.get(0).mobile);
        assertEquals("3 MB", text(activity, R.id.id_mobile));
        assertEquals("5.5 MB", text(activity, R.id.id_total));
    }

    @Test
    public void speedLabelsAndChartFollowTrafficStore() throws Exception {
        MainActivity activity = launch();
        // 1536 B/s shows as "1 KB/s" because of integer division; 2621440 B/s is exactly 2.5 MB/s.
        TrafficStore.downloadSpeed = 1536L;
        TrafficStore.uploadSpeed = 2621440L;
        // Index 280 of 300 lies 20 from the end. The chart shows the last 60 samples (indices 240
        // to 299), so it becomes entry 40 and plots as 1500 in KB/s; index 299 becomes entry 59.
        TrafficStore.downloadHistory.set(280, 1500L * 1024);
        TrafficStore.uploadHistory.set(299, 10L * 1024);
        tick();
        assertEquals("1 KB/s", text(activity, R.id.text_download));
        assertEquals("2.5 MB/s", text(activity, R.id.text_upload));

        LineChart chart = activity.findViewById(R.id.lineChart);
        assertEquals(2, chart.getData().dataSets.size());
        LineDataSet upload = (LineDataSet) chart.getData().dataSets.get(0);
        LineDataSet download = (LineDataSet) chart.getData().dataSets.get(1);
        assertEquals(60, download.entries.size());
        assertEquals(1500f, download.entries.get(40).y, 0.001f);
        assertEquals(10f, upload.entries.get(59).y, 0.001f);
        // A 1500 KB/s peak lifts the left axis to 2048, and the limit line labels the peak in
        // MB/s: 1500 / 1024 = 1.46.
        assertEquals(2048f, chart.getAxisLeft().maximum, 0f);
        assertEquals(1, chart.getAxisLeft().limitLines.size());
        assertEquals("1.46 MB/s", chart.getAxisLeft().limitLines.get(0).label);
        // X labels run from 60 at the oldest entry down to 0 at the newest.
        assertEquals("60", chart.getXAxis().formatter.getFormattedValue(0f, chart.getXAxis()));
        assertEquals("0", chart.getXAxis().formatter.getFormattedValue(59f, chart.getXAxis()));

        // A peak under 224 KB/s keeps the axis at 256 with a KB/s label.
        TrafficStore.downloadHistory.set(280, 100L * 1024);
        tick();
        assertEquals(256f, chart.getAxisLeft().maximum, 0f);
        assertEquals("100 KB/s", chart.getAxisLeft().limitLines.get(0).label);
    }

    @Test
    public void pauseStopsLoopsAndResumeRestartsThem() throws Exception {
        MainActivity activity = launch();
        controller.pause();
        // Idling right after pause runs any tick that was already queued, so a later change to
        // "500 B/s" could only come from a loop that is still live.
        shadowOf(Looper.getMainLooper()).idle();
        TrafficStore.downloadSpeed = 500L;
        tick();
        assertNotEquals("500 B/s", text(activity, R.id.text_download));
        controller.resume();
        tick();
        assertEquals("500 B/s", text(activity, R.id.text_download));
    }

    @Test
    public void menuActionShowsLoadedAdAndLoadsTheNext() throws Exception {
        MainActivity activity = launch();
        // settingsAd is private and read by reflection, so renaming the field breaks this test.
        Field adField = MainActivity.class.getDeclaredField("settingsAd");
        adField.setAccessible(true);
        InterstitialAd settingsAd = (InterstitialAd) adField.get(activity);
        assertTrue(settingsAd.isAdLoaded());
        // The stub interstitial is already loaded at launch; clicking the settings item should
        // show it once and leave a fresh ad loaded.
        shadowOf(activity).clickMenuItem(R.id.menu_setting);
        assertEquals(1, settingsAd.shows);
        assertTrue(settingsAd.isAdLoaded());
    }

    @Test
    public void settingsSwitchTurnsSpeedNotificationOnAndOff() {
        MainActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.menu_setting);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The service is created directly so its ticks can be driven here; the settings activity
        // is built from the intent the menu click recorded.
        ServiceController<DataService> service = Robolectric.buildService(DataService.class).create();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // This runs the service's first tick, which only takes the baseline. With the other
        // counters at zero, the 2048 received bytes set next give 2048 / 1024 = "2 KB/s" down and
        // "0 B/s" up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowTrafficStats.setTotalRxBytes(2048);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Down 2 KB/s  Up 0 B/s", shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle());

        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        ((SwitchPreference) fragment.findPreference("show_notification")).setChecked(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(notifications).getNotification(1));
        // Destroying the service removes its pending tick before later tests run.
        service.destroy();
    }
}
