/*
 * Runs a loop on the main looper from onCreate until onDestroy. Each tick reads the device-wide
 * TrafficStats counters and turns the change since the previous tick into per-second download and
 * upload figures. It then hands those figures to three places: TrafficStore's fields and
 * histories, the day counters that addToToday rolls over at a date change, and the notification
 * that updateNotification shows or cancels. The only state kept between ticks is the previous
 * readings and hasBaseline.
 */
package com.norteto.internet.speed.meter.internetspeedmeter.internetspeedtest.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.TrafficStore;

/**
 * Meters the device's traffic once a second: live speeds and their history in TrafficStore,
 * today's Wi-Fi and mobile bytes in "todaydata", and each finished day in "monthdata".
 */
public class DataService extends Service {

    public static boolean isRunning;
    public static boolean isAppVisible;
    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "speed";
    // The ticks run on the main looper, the thread that plots TrafficStore's lists.
    private final Handler tickHandler = new Handler(Looper.getMainLooper());
    /**
     * Days are stored and compared as these strings, so "DATE" and the monthdata keys only match
     * readers that use the same "MMM dd, yyyy" pattern and default locale, as the tests' date
     * helper does.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
    private boolean hasBaseline = false;
    private long lastTotalRx;
    private long lastTotalTx;
    private long lastMobile;

    /**
     * Re-posts itself after each run, so the single post in onCreate keeps the loop going; the
     * delay counts from the end of meterSecond, so ticks drift by its run time.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            meterSecond();
            tickHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        tickHandler.post(tick);
    }

    @Override
    public void onDestroy() {
        // Removing the pending tick is what ends the loop; without it the main-looper handler
        // would keep calling meterSecond after the service is destroyed.
        tickHandler.removeCallbacks(tick);
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void meterSecond() {
        long totalRx = TrafficStats.getTotalRxBytes();
        long totalTx = TrafficStats.getTotalTxBytes();
        long mobile = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
        // The first reading only sets the baseline.
        if (hasBaseline) {
            long download = totalRx - lastTotalRx;
            long upload = totalTx - lastTotalTx;
            long mobileBytes = mobile - lastMobile;
            TrafficStore.downloadSpeed = download;
            TrafficStore.uploadSpeed = upload;
            // Dropping the oldest sample before appending keeps each history at exactly 300
            // entries; remove(0) on an empty list would throw.
            TrafficStore.downloadHistory.remove(0);
            TrafficStore.downloadHistory.add(download);
            TrafficStore.uploadHistory.remove(0);
            TrafficStore.uploadHistory.add(upload);
            // Everything not counted as mobile is credited to Wi-Fi. For example, totals rising
            // from 1200 to 3700 bytes while mobile stays at 400 give 2500 Wi-Fi bytes and 0 mobile
            // bytes.
            addToToday(download + upload - mobileBytes, mobileBytes);
            updateNotification(download, upload);
        }
        // Set after the deltas, so the first call only records readings; these become the next
        // tick's baseline.
        hasBaseline = true;
        lastTotalRx = totalRx;
        lastTotalTx = totalTx;
        lastMobile = mobile;
    }

    private void addToToday(long wifiBytes, long mobileBytes) {
        SharedPreferences todayData = getSharedPreferences("todaydata", MODE_PRIVATE);
        String today = dateFormat.format(Calendar.getInstance().getTime());
        String countedDate = todayData.getString("DATE", today);
        long wifiToday = todayData.getLong("WIFI_DATA", 0);
        long mobileToday = todayData.getLong("MOBILE_DATA", 0);
        // On a date change the stored totals belong to countedDate, so they are filed under that
        // key in monthdata and the counters restart; this second's bytes count toward the new day
        // only.
        if (!today.equals(countedDate)) {
            // The finished day is kept as byte counts held as strings, as MainActivity reads them.
            Map<String, String> finishedDay = new HashMap<>();
            finishedDay.put("WIFI_DATA", String.valueOf(wifiToday));
            finishedDay.put("MOBILE_DATA", String.valueOf(mobileToday));
            getSharedPreferences("monthdata", MODE_PRIVATE).edit()
                    .putString(countedDate, new JSONObject(finishedDay).toString()).apply();
            wifiToday = 0;
            mobileToday = 0;
        }
        todayData.edit()
                .putString("DATE", today)
                .putLong("WIFI_DATA", wifiToday + wifiBytes)
                .putLong("MOBILE_DATA", mobileToday + mobileBytes)
                .apply();
    }

    private void updateNotification(long download, long upload) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Checked on every tick, so switching the setting off cancels the notification by the next
        // second without restarting the service.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("show_notification", true)) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Speed", NotificationManager.IMPORTANCE_LOW));
        }
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("Down " + formatSpeed(download) + "  Up " + formatSpeed(upload))
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build());
    }

    /**
     * Binary units, with integer division for KB/s. For example, 1536 gives "1 KB/s", and 2621440
     * / 1048576 = 2.5 gives "2.5 MB/s" with at most two decimals.
     */
    private String formatSpeed(long bytesPerSecond) {
        if (bytesPerSecond < 1024) {
            return bytesPerSecond + " B/s";
        } else if (bytesPerSecond < 1048576) {
            return bytesPerSecond / 1024 + " KB/s";
        }
        return new DecimalFormat("#.##").format(bytesPerSecond / 1048576.0d) + " MB/s";
    }
}
