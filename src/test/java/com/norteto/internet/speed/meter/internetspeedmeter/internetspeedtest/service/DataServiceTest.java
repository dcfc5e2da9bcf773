/*
 * Drives DataService one second at a time under Robolectric. Each test starts from zeroed counters
 * and a created service whose baseline tick has already run. second() sets the four counters and
 * advances the main looper one second, so exactly one more tick runs. The tests check the speeds,
 * the history shift, the Wi-Fi/mobile split of today's bytes, and the day rollover into monthdata
 * as MainActivity reads it back.
 */
package com.norteto.internet.speed.meter.internetspeedmeter.internetspeedtest.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.norteto.internet.speed.meter.internetspeedmeter.internetspeedtest.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTrafficStats;

import unnamed.DailyUsage;
import unnamed.TrafficStore;

@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {
    private ServiceController<DataService> controller;

    @Before
    public void startService() {
        ShadowTrafficStats.setTotalRxBytes(0);
        ShadowTrafficStats.setTotalTxBytes(0);
        ShadowTrafficStats.setMobileRxBytes(0);
        ShadowTrafficStats.setMobileTxBytes(0);
        controller = Robolectric.buildService(DataService.class).create();
        // The first tick only reads the baseline.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopService() {
        controller.destroy();
    }

    /**
     * Arguments are cumulative counter values, not per-second amounts; the service uses the
     * difference from the previous call.
     */
    private static void second(int totalRx, int totalTx, int mobileRx, int mobileTx) {
        ShadowTrafficStats.setTotalRxBytes(totalRx);
        ShadowTrafficStats.setTotalTxBytes(totalTx);
        ShadowTrafficStats.setMobileRxBytes(mobileRx);
        ShadowTrafficStats.setMobileTxBytes(mobileTx);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private SharedPreferences todayData() {
        return controller.get().getSharedPreferences("todaydata", Context.MODE_PRIVATE);
    }

    @Test
    public void metersSpeedsHistoryAndTodaysSplit() {
        // From zero, the first second has 1200 total bytes with 400 mobile, giving 800 Wi-Fi; the
        // second adds 2000 down and 500 up with mobile unchanged, giving 2500 more Wi-Fi.
        second(1000, 200, 300, 100);
        second(3000, 700, 300, 100);
        assertEquals(Long.valueOf(2000), TrafficStore.downloadSpeed);
        assertEquals(Long.valueOf(500), TrafficStore.uploadSpeed);
        assertEquals(300, TrafficStore.downloadHistory.size());
        assertEquals(Arrays.asList(1000L, 2000L), TrafficStore.downloadHistory.subList(298, 300));
        assertEquals(Arrays.asList(200L, 500L), TrafficStore.uploadHistory.subList(298, 300));
        assertEquals(800 + 2500, todayData().getLong("WIFI_DATA", -1));
        assertEquals(400, todayData().getLong("MOBILE_DATA", -1));
    }

    @Test
    public void newDayMovesFinishedDayIntoMonthData() {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Storing yesterday under "DATE" makes the next tick file 1.5 MB Wi-Fi and 1 MB mobile
        // into monthdata and restart today's counters with this second's 100 bytes.
        todayData().edit()
                .putString("DATE", new SimpleDateFormat("MMM dd, yyyy").format(yesterday.getTime()))
                .putLong("WIFI_DATA", 1572864)
                .putLong("MOBILE_DATA", 1048576)
                .commit();
        second(100, 0, 0, 0);
        assertEquals(100, todayData().getLong("WIFI_DATA", -1));
        assertEquals(0, todayData().getLong("MOBILE_DATA", -1));

        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        // Row 1 is yesterday, parsed from the monthdata entry that the rollover wrote.
        DailyUsage yesterdayRow = activity.get().loadUsageHistory(30).get(1);
        activity.pause();
        assertEquals("1.5 MB", yesterdayRow.wifi);
        assertEquals("1 MB", yesterdayRow.mobile);
    }
}
