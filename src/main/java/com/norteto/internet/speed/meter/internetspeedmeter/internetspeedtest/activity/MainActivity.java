/*
 * Shows a live upload and download speed chart and a thirty-day data usage list, keeping both
 * current while the screen is visible. onCreate starts DataService if needed, builds the views,
 * draws the first chart and starts two background loops that each post work to the UI thread once
 * a second. One loop redraws the chart from TrafficStore's history lists; the other refreshes
 * today's usage row and the running totals from the "todaydata" and "monthdata" SharedPreferences.
 * The threads' names act as run flags, set to "stopped" in onPause and back to "started" in
 * onResume. Interstitial ads are shown when the user opens the speed test or settings screen from
 * the menu.
 */
package com.norteto.internet.speed.meter.internetspeedmeter.internetspeedtest.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.reflect.TypeToken;
import com.norteto.internet.speed.meter.internetspeedmeter.internetspeedtest.R;
import com.norteto.internet.speed.meter.internetspeedmeter.internetspeedtest.service.DataService;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

import unnamed.ChartAxis;
import unnamed.ChartEntry;
import unnamed.ChartLineData;
import unnamed.AxisLabelFormatter;
import unnamed.LineSeries;
import unnamed.ChartUtils;
import unnamed.UsageAdapter;
import unnamed.StoragePermissions;
import unnamed.DailyUsage;
import unnamed.TrafficStore;

/**
 * Screen state is held in fields shared by the UI thread and the two loop threads, but the loops
 * only post Runnables, so every view and list change happens on the UI thread through uiHandler.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    public static Activity currentActivity;
    /**
     * Per-second byte counts taken from TrafficStore; downloadBytes and uploadBytes are read with
     * the same index, so the upload list must be at least as long as the download list.
     */
    protected List<Long> downloadBytes;
    protected List<Long> uploadBytes;
    protected ArrayList<Float> downloadPoints;
    protected ArrayList<Float> uploadPoints;
    /**
     * Gson's TypeToken needs a subclass so the generic List<Object> type survives erasure and can
     * be read at runtime.
     */
    final Type listType = new ListTypeToken().getType();
    /**
     * X-axis tick labels that count down towards the newest sample; ChartAxisFormatter chooses
     * this table or longRangeTicks depending on historyOffset.
     */
    protected String[] shortRangeTicks = new String[]{"30", "27", "24", "21", "18", "15", "12",
            "9", "6", "3", "0", "0"};
    protected String[] longRangeTicks = new String[]{"60", "54", "48", "42", "36", "30", "24",
            "18", "12", "6", "0", "0"};
    /**
     * Rows for the usage list, newest first: index 0 is always today, and TodayUpdater replaces it
     * in place each second.
     */
    List<DailyUsage> usageRecords;
    StoragePermissions storagePermissions;
    LinearLayout exitLayout;
    LinearLayout mainLayout;
    TextView titleText;
    TextView messageText;
    TextView exitText;
    TextView yesText;
    private TextView wifiText;
    private TextView mobileText;
    private TextView totalText;
    private Thread refreshThread;
    private Thread todayThread;
    private Handler uiHandler;
    /**
     * Running thirty-day totals in MB; loadUsageHistory resets and rebuilds them, and
     * loadTodayUsage adds only today's growth since its previous call.
     */
    private double wifiTotalMb;
    private double mobileTotalMb;
    private RecyclerView usageList;
    private UsageAdapter usageAdapter;
    /**
     * Produces the keys of the "monthdata" preferences and the row dates, so keys written
     * elsewhere must use this same pattern to be found.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
    /**
     * At most two decimals and no trailing zeros, e.g. 1.5 stays "1.5" and 1.4648 becomes "1.46".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("#.##");
    /**
     * First index of the history lists that is charted; entry x values are index minus this
     * offset, so the chart starts at x = 0.
     */
    private int historyOffset = 240;
    Boolean storageGranted = false;
    LineChart speedChart;
    private TextView xAxisText;
    private TextView downloadText;
    private ArrayList<ChartEntry> downloadEntries;
    private ArrayList<ChartEntry> uploadEntries;
    private TextView uploadText;
    private InterstitialAd speedTestAd;
    private InterstitialAd settingsAd;
    /**
     * Date of today's row at its last load; TodayUpdater compares it with the current date to
     * notice midnight and reload the whole list.
     */
    private String lastDate = null;
    /**
     * Today's wifi and mobile MB at the previous loadTodayUsage call, used as the baseline so each
     * call adds only the difference to the running totals.
     */
    private double lastMobileMb = ChartUtils.DEFAULT_DOUBLE;
    private double lastWifiMb = ChartUtils.DEFAULT_DOUBLE;
    /**
     * Right edge of the x axis; together with the minimum of 0 it shows 60 samples.
     */
    private float xAxisMax = 59;

    /**
     * The Handler binds to the looper of the thread that builds the activity, the main thread, so
     * Runnables posted by the loops run where views may be touched.
     */
    public MainActivity() {
        uiHandler = new Handler();
    }

    /**
     * Builds the interstitial for the speed test menu item; only dismissal has behaviour,
     * requesting a fresh ad so the next visit has one ready.
     */
    private void initSpeedTestAd(Context context) {
        speedTestAd = new InterstitialAd(this, context.getResources().getString(R.string.interstitial_fb1));
        speedTestAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            // A shown interstitial is used up, so a new one is loaded as soon as this one closes.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                reloadSpeedTestAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    /**
     * Same pattern as initSpeedTestAd, for the settings menu item and its own ad unit string.
     */
    private void initSettingsAd(Context context) {
        settingsAd = new InterstitialAd(this, context.getResources().getString(R.string.interstitial_fb2));
        settingsAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                reloadSettingsAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
    }

    /**
     * Builds the first chart from TrafficStore history; it must run after speedChart is found and
     * before refreshChart, which does nothing while the chart has no data.
     */
    private void setupChart() {

        downloadBytes = TrafficStore.downloadHistory;
        uploadBytes = TrafficStore.uploadHistory;

        downloadEntries = new ArrayList<>();
        uploadEntries = new ArrayList<>();

        // Largest value over both series; it sets the left axis top and the position of the limit
        // line.
        float peakValue = 0f;
        // Byte counts are divided by 1024 to plot KB/s. If the history holds 240 entries or fewer,
        // the loop never runs, both series stay empty and the peak stays 0.
        int index = historyOffset;
        while (index < downloadBytes.size()) {
            float downloadValue = downloadBytes.get(index) / 1024f;
            float uploadValue = uploadBytes.get(index) / 1024f;

            // Both series share x values, so sample 240 is plotted at x = 0, sample 241 at x = 1,
            // and so on.
            downloadEntries.add(new ChartEntry(index - historyOffset, downloadValue));
            uploadEntries.add(new ChartEntry(index - historyOffset, uploadValue));

            if (peakValue < downloadValue) peakValue = downloadValue;
            if (peakValue < uploadValue) peakValue = uploadValue;
            index += 1;
        }

        // A simpler two-step scale than refreshChart's: a peak of 100 KB/s gives a 512 axis top, a
        // peak of 300 gives 1024.
        float peakAxisLimit = peakValue < 256 ? 512f : 1024f;
        LineDataSet downloadDataSet = new LineDataSet(downloadEntries, "");
        LineDataSet uploadDataSet = new LineDataSet(uploadEntries, "");
        downloadDataSet.a(10f, 5f, 0f);
        downloadDataSet.b(10f, 5f, 0f);
        downloadDataSet.b(getResources().getColor(R.color.primary_dark_green));
        downloadDataSet.f(1f);
        downloadDataSet.e(3f);
        downloadDataSet.a(false);
        downloadDataSet.b(false);
        downloadDataSet.a(9.0f);
        downloadDataSet.c(true);
        downloadDataSet.c(1f);
        downloadDataSet.b(15.0f);

        // Gradient fill drawable from API 18, plain fill color below that
        if (ChartUtils.getSdkInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            downloadDataSet.a(ContextCompat.getDrawable(getApplicationContext(), R.drawable.fade_download));
        else {
            downloadDataSet.f(getResources().getColor(R.color.primary_dark_green));
        }

        downloadDataSet.a(YAxis.AxisDependency.LEFT);

        uploadDataSet.a(10f, 5f, 0f);
        uploadDataSet.b(10f, 5f, 0f);
        uploadDataSet.b(Color.RED);
        uploadDataSet.f(1f);
        uploadDataSet.e(3f);
        uploadDataSet.a(false);
        uploadDataSet.b(false);
        uploadDataSet.a(9f);
        uploadDataSet.c(true);
        uploadDataSet.c(1f);
        uploadDataSet.b(15.0f);
        if (ChartUtils.getSdkInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            uploadDataSet.a(ContextCompat.getDrawable(getApplicationContext(), R.drawable.fade_upload));
        } else {
            uploadDataSet.f(Color.RED);
        }
        uploadDataSet.a(YAxis.AxisDependency.LEFT);

        // The upload set is added before the download set, and refreshChart adds them back in the
        // same order.
        List<LineSeries> dataSets = new ArrayList<>();
        dataSets.add(uploadDataSet);
        dataSets.add(downloadDataSet);


        // Horizontal line at the peak, labelled in KB/s, e.g. a peak of 123.456 is labelled
        // "123.46 KB/s".
        LimitLine limitLabel = new LimitLine(peakValue, decimalFormat.format(peakValue) + " KB/s");
        limitLabel.a(1F);
        limitLabel.a(10f, 10f, 0f);
        limitLabel.a(LimitLine.LimitLabelPosition.LEFT_TOP);
        limitLabel.e(12f);
        limitLabel.a(Typeface.DEFAULT);

        XAxis xAxis = speedChart.getXAxis();
        xAxis.a(10f, 10f, 0f);
        xAxis.a(XAxis.XAxisPosition.BOTTOM);
        xAxis.a(true);
        xAxis.b(true);
        xAxis.a(11, true);
        xAxis.a(0f);
        xAxis.b(xAxisMax);
        xAxis.c(true);
        xAxis.a(Typeface.DEFAULT);
        xAxis.a(5f, 5f, 1);

        // The left axis carries both series and the limit line, so its top comes from
        // peakAxisLimit.
        YAxis yAxisLeft = speedChart.getAxisLeft();
        yAxisLeft.a(9, true);
        yAxisLeft.b(peakAxisLimit);
        yAxisLeft.a(0f);
        yAxisLeft.e(12f);
        yAxisLeft.a(10f, 10f, 0f);
        yAxisLeft.m();
        yAxisLeft.a(limitLabel);
        yAxisLeft.d(true);

        // The right axis is fetched twice; both calls return the chart's single right axis, so all
        // settings land on the same object.
        YAxis yAxisRight = speedChart.getAxisRight();
        yAxisRight.e(true);

        yAxisRight = speedChart.getAxisRight();
        yAxisRight.a(10f, 10f, 0f);
        yAxisRight.a(9, true);
        yAxisRight.e(12f);
        yAxisRight.a(false);
        yAxisRight.b(1024);
        yAxisRight.a(0f);

        // create a data object with the data sets
        ChartLineData data = new ChartLineData(dataSets);
        speedChart.setData(data);
        speedChart.setDrawGridBackground(false);
        speedChart.setGridBackgroundColor(Color.rgb(230, 230, 230));
        speedChart.setTouchEnabled(true);
        speedChart.setDescription(null);
    }

    /**
     * Runs on the UI thread once a second via RefreshLoop; it rebuilds both series from the
     * current history, rescales the axes and swaps the new data sets into the chart's existing
     * data object.
     */
    private void refreshChart() {
        ChartLineData data = speedChart.getData();
        // Without data from setupChart there is nothing to update, so the call returns with no
        // change.
        if (data != null) {
            downloadBytes = TrafficStore.downloadHistory;
            uploadBytes = TrafficStore.uploadHistory;

            downloadEntries = new ArrayList<>();
            uploadEntries = new ArrayList<>();
            // The speed text views are refreshed on the same tick as the chart.
            updateSpeedLabels();

            float peakValue = 0f;
            // Axis top in KB/s chosen from tiers below; scaleUnit and peakLabel only change the
            // limit line's text.
            float peakAxisLimit = 256f;
            String scaleUnit = " KB/s";
            int index = historyOffset;
            while (index < downloadBytes.size()) {
                float downloadValue = downloadBytes.get(index) / 1024f;
                float uploadValue = uploadBytes.get(index) / 1024f;
                downloadEntries.add(new ChartEntry(index - historyOffset, downloadValue));
                uploadEntries.add(new ChartEntry(index - historyOffset, uploadValue));
                if (peakValue < downloadValue) peakValue = downloadValue;
                if (peakValue < uploadValue) peakValue = uploadValue;
                index += 1;
            }
            // The limit line stays at the KB/s peak; only its label switches to MB/s
            float peakLabel = peakValue;
            // Tiers by peak KB/s: up to 224 gives 256, up to 256 gives 512, up to 896 gives 1024,
            // below 1024 gives 2048. A peak of 300 thus gives a 1024 top with the label "300
            // KB/s".
            if (peakValue <= 224) {
                peakAxisLimit = 256f;
            } else if (peakValue <= 256) {
                peakAxisLimit = 512f;
            } else if (peakValue <= 896) {
                peakAxisLimit = 1024;
            } else if (peakValue < 1024) {
                peakAxisLimit = 2048;
            } else if (peakValue < 1024 + 768) {
                // From 1024 up to 1792 KB/s the top is 2048 and the label switches to MB/s, e.g. a
                // 1500 KB/s peak is labelled "1.46 MB/s".
                peakAxisLimit = 2048;
                peakLabel = peakValue / 1024;
                scaleUnit = " MB/s";
            } else {
                // At 1792 KB/s and above the axis top is picked by MB: a 2560 KB/s peak is 2.5
                // MB/s, which is below 3.5, so the top is 4096 KB/s.
                scaleUnit = " MB/s";
                peakLabel = peakValue / 1024;
                if (peakLabel < 3.5) {
                    peakAxisLimit = 4096;
                } else if (peakLabel < 7) {
                    peakAxisLimit = 8192;
                } else if (peakLabel < 14) {
                    peakAxisLimit = 16384;
                } else {
                    peakAxisLimit = 32768;
                }
            }

            LineDataSet downloadDataSet = new LineDataSet(downloadEntries, "");
            LineDataSet uploadDataSet = new LineDataSet(uploadEntries, "");
            downloadDataSet.a(10f, 5f, 0f);
            downloadDataSet.b(10f, 5f, 0f);
            downloadDataSet.b(getResources().getColor(R.color.primary_dark_green));
            downloadDataSet.f(1f);
            downloadDataSet.e(3f);
            downloadDataSet.a(false);
            downloadDataSet.b(false);
            downloadDataSet.a(9.0f);
            downloadDataSet.c(true);
            downloadDataSet.c(1f);
            downloadDataSet.b(15.0f);

            if (ChartUtils.getSdkInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                downloadDataSet.a(ContextCompat.getDrawable(getApplicationContext(), R.drawable.fade_download));
            } else {
                downloadDataSet.f(getResources().getColor(R.color.primary_dark_green));
            }
            downloadDataSet.a(15f);
            downloadDataSet.a(YAxis.AxisDependency.LEFT);

            uploadDataSet.a(10f, 5f, 0f);
            uploadDataSet.b(10f, 5f, 0f);
            uploadDataSet.b(Color.RED);
            uploadDataSet.f(1f);
            uploadDataSet.e(3f);
            uploadDataSet.a(false);
            uploadDataSet.b(false);
            uploadDataSet.a(9f);
            uploadDataSet.c(true);
            uploadDataSet.c(1f);
            uploadDataSet.b(15.0f);
            if (ChartUtils.getSdkInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                uploadDataSet.a(ContextCompat.getDrawable(getApplicationContext(), R.drawable.fade_upload));
            } else {
                uploadDataSet.f(Color.RED);
            }
            uploadDataSet.a(YAxis.AxisDependency.LEFT);

            // The line's position stays in KB/s to match the left axis, while its text may be in
            // MB/s.
            LimitLine limitLabel = new LimitLine(peakValue, decimalFormat.format(peakLabel) + scaleUnit);
            limitLabel.a(1F);
            limitLabel.a(10f, 10f, 0f);
            limitLabel.a(LimitLine.LimitLabelPosition.LEFT_TOP);
            limitLabel.e(12f);
            limitLabel.a(Color.rgb(51, 153, 51));
            limitLabel.a(Typeface.DEFAULT);

            XAxis xAxis = speedChart.getXAxis();

            xAxis.a(10f, 10f, 0f);
            xAxis.a(XAxis.XAxisPosition.BOTTOM);
            xAxis.a(true);
            xAxis.b(true);
            xAxis.a(11, true);
            xAxis.a(0f);
            xAxis.b(xAxisMax);
            xAxis.c(true);
            xAxis.a(Typeface.DEFAULT);
            xAxis.a(5f, 5f, 1);
            // From the first refresh on, x labels come from ChartAxisFormatter; setupChart does
            // not set it, so the first drawing uses the chart's own labels.
            xAxis.a(new ChartAxisFormatter());

            YAxis yAxisLeft = speedChart.getAxisLeft();
            yAxisLeft.a(9, true);
            yAxisLeft.b(peakAxisLimit);
            yAxisLeft.f(0f);
            yAxisLeft.a(10f, 10f, 0f);
            yAxisLeft.m();
            yAxisLeft.a(limitLabel);
            yAxisLeft.d(true);

            YAxis yAxisRight = speedChart.getAxisRight();
            yAxisRight.e(true);

            // The right axis mirrors the left one in MB/s by dividing its top by 1024, e.g. 4096
            // KB/s on the left becomes 4 on the right.
            yAxisRight = speedChart.getAxisRight();
            yAxisRight.a(9, true);
            yAxisRight.b(peakAxisLimit / 1024f);
            yAxisRight.a(0f);
            yAxisRight.a(10f, 10f, 0f);
            yAxisRight.a(false);
            // The old sets are cleared from the same data object and the new ones added in
            // setupChart's order, upload then download.
            data.removeDataSet(0);
            data.removeDataSet(1);
            data.clearValues();
            data.addDataSet(uploadDataSet);
            data.addDataSet(downloadDataSet);

            Legend chartLegend = speedChart.getLegend();
            chartLegend.e(10f);
            chartLegend.a(Typeface.DEFAULT);
            chartLegend.a(Legend.LegendForm.NONE);
            chartLegend.a(Legend.LegendHorizontalAlignment.CENTER);
            chartLegend.a(Legend.LegendVerticalAlignment.TOP);

            // The data object is set again and notified so the chart recomputes its values before
            // invalidate redraws it.
            speedChart.setData(data);
            data.notifyDataChanged();
            speedChart.h();
            speedChart.invalidate();
        }
    }

    /**
     * Requests an ad only when one isn't already loaded, so calling it again while one is waiting
     * does not request a second.
     */
    private void reloadSpeedTestAd() {
        if (speedTestAd != null && !speedTestAd.isAdLoaded()) {
            speedTestAd.loadAd();
        }
    }

    private void reloadSettingsAd() {
        if (settingsAd != null && !settingsAd.isAdLoaded()) {
            settingsAd.loadAd();
        }
    }

    /**
     * Returns three strings in the fixed order wifi, cell, total; each value below 1024 MB is
     * shown in MB, otherwise divided by 1024 and shown in GB, e.g. 1536 gives "1.5 GB".
     */
    public List<String> formatUsageSizes(double wifiMb, double cellMb, double totalMb) {
        List<String> usageValues = new ArrayList<>();
        if (wifiMb < 1024) {
            usageValues.add(decimalFormat.format(wifiMb) + " MB");
        } else {
            usageValues.add(decimalFormat.format(wifiMb / 1024) + " GB");
        }

        if (cellMb < 1024) {
            usageValues.add(decimalFormat.format(cellMb) + " MB");
        } else {
            usageValues.add(decimalFormat.format(cellMb / 1024) + " GB");
        }

        if (totalMb < 1024) {
            usageValues.add(decimalFormat.format(totalMb) + " MB");
        } else {
            usageValues.add(decimalFormat.format(totalMb / 1024) + " GB");
        }
        return usageValues;
    }

    /**
     * Builds dayCount rows, newest first; row 0 comes from loadTodayUsage and the others from the
     * "monthdata" preferences keyed by formatted date.
     */
    public List<DailyUsage> loadUsageHistory(int dayCount) {
        List<DailyUsage> usageRecords = new ArrayList<>();
        // Totals are rebuilt from scratch; callers that reload the list also reset lastWifiMb and
        // lastMobileMb so today's share is added in full once.
        wifiTotalMb = ChartUtils.DEFAULT_DOUBLE;
        mobileTotalMb = ChartUtils.DEFAULT_DOUBLE;
        Context context = getApplicationContext();
        SharedPreferences storedMonthData = context.getSharedPreferences("monthdata", Context.MODE_PRIVATE);
        for (int dayOffset = 1; dayOffset <= dayCount; dayOffset++) {
            DailyUsage usageEntry;
            // Day 1 is today, whose live figures come from the "todaydata" preferences rather than
            // from a stored daily record.
            if (dayOffset == 1) {
                usageEntry = loadTodayUsage();
            } else {
                List<String> usageSizes = new ArrayList<>();
                Calendar targetCalendar = Calendar.getInstance();
                // dayOffset 2 moves one day back, so offsets 2 to 30 cover yesterday through 29
                // days ago.
                targetCalendar.add(Calendar.DAY_OF_MONTH, 1 - dayOffset);
                String dateKey = dateFormat.format(targetCalendar.getTime());
                // A day with no stored record still gets a row, filled with formatted default
                // values, and adds nothing to the totals.
                if (storedMonthData.contains(dateKey)) {
                    try {
                        JSONObject savedUsage = new JSONObject(storedMonthData.getString(dateKey, null));
                        // Stored values are byte counts kept as strings; dividing by 1048576 (1024
                        // times 1024) gives MB, e.g. 1572864 bytes is 1.5 MB.
                        double wifiMb = Long.parseLong(savedUsage.getString("WIFI_DATA")) / 1048576.0d;
                        double cellMb = Long.parseLong(savedUsage.getString("MOBILE_DATA")) / 1048576.0d;
                        double totalMb = wifiMb + cellMb;
                        usageSizes = formatUsageSizes(wifiMb, cellMb, totalMb);
                        wifiTotalMb += wifiMb;
                        mobileTotalMb += cellMb;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    usageSizes = formatUsageSizes(ChartUtils.DEFAULT_DOUBLE, ChartUtils.DEFAULT_DOUBLE, ChartUtils.DEFAULT_DOUBLE);
                }
                // Each past day gets its own date key as the row title; only today's row is titled
                // "Today".
                usageEntry = new DailyUsage();
                usageEntry.date = dateKey;
                // Current row index order: wifi, cell, total
                usageEntry.wifi = usageSizes.get(0);
                usageEntry.mobile = usageSizes.get(1);
                usageEntry.total = usageSizes.get(2);
            }
            usageRecords.add(usageEntry);
        }
        return usageRecords;
    }

    /**
     * Runtime permissions exist only from Android M, so older versions report the permission as
     * granted.
     */
    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void initViews() {
        wifiText = (TextView) findViewById(R.id.id_wifi);
        mobileText = (TextView) findViewById(R.id.id_mobile);
        totalText = (TextView) findViewById(R.id.id_total);
        exitLayout = (LinearLayout) findViewById(R.id.loutExit);
        mainLayout = (LinearLayout) findViewById(R.id.loutMain);
        titleText = (TextView) findViewById(R.id.tvTitle);
        messageText = (TextView) findViewById(R.id.tvText);
        exitText = (TextView) findViewById(R.id.tvExit);
        yesText = (TextView) findViewById(R.id.tvYes);
        usageList = (RecyclerView) findViewById(R.id.cardList);
        // Fixed size lets the list skip re-measuring itself when row contents change.
        usageList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        usageList.setLayoutManager(linearLayoutManager);
        // A zero change duration stops the per-second notifyItemChanged on row 0 from playing a
        // change animation each tick.
        RecyclerView.ItemAnimator itemAnimation = usageList.getItemAnimator();
        itemAnimation.setChangeDuration(0);
        // Loading the history also fills wifiTotalMb and mobileTotalMb, which updateTotals then
        // shows.
        usageRecords = loadUsageHistory(30);
        usageAdapter = new UsageAdapter(getApplicationContext(), usageRecords);
        usageList.setAdapter(usageAdapter);

        updateTotals();
        // Old records are pruned after the thirty-day list has been read.
        clearOldMonthData();
        // The today loop starts before the chart views are found, but it only posts work to the UI
        // thread, which is still busy running this method.
        startTodayLoop();

        downloadText = (TextView) findViewById(R.id.text_download);
        uploadText = (TextView) findViewById(R.id.text_upload);
        downloadText.setText(" ");
        uploadText.setText(" ");
        speedChart = (LineChart) findViewById(R.id.lineChart);

        downloadPoints = new ArrayList<>();
        uploadPoints = new ArrayList<>();
        xAxisText = (TextView) findViewById(R.id.id_xaxisValue);
        xAxisText.setText("← Seconds →");
        // setupChart needs speedChart assigned just above, and it must finish before the refresh
        // loop starts calling refreshChart.
        setupChart();
        startRefreshLoop();
    }

    /**
     * Each call builds a new thread; onResume calls it only when the previous one has ended.
     */
    public void startRefreshLoop() {
        refreshThread = new Thread(new RefreshLoop());
        // The name doubles as the loop's run flag.
        refreshThread.setName("started");
        refreshThread.start();
    }

    /**
     * Picks a unit per direction from the current byte rate: under 1024 as B/s, under 1048576 as
     * KB/s, otherwise MB/s.
     */
    public void updateSpeedLabels() {
        String downloadLabel = " ";
        String uploadLabel = " ";
        Long downloadRate = TrafficStore.downloadSpeed;
        Long uploadRate = TrafficStore.uploadSpeed;

        if (downloadRate < 1024) {
            downloadLabel = downloadRate + " B/s";
        } else if (downloadRate < 1048576) {
            // downloadRate is a Long, so this division is integer division, e.g. 1536 B/s shows as
            // "1 KB/s", while the MB/s branch divides by a double and keeps decimals.
            downloadLabel = decimalFormat.format(downloadRate / 1024) + " KB/s";
        } else if (downloadRate >= 1048576) {
            downloadLabel = decimalFormat.format(downloadRate / 1048576.0d) + " MB/s";
        }


        if (uploadRate < 1024) {
            uploadLabel = uploadRate + " B/s";
        } else if (uploadRate < 1048576) {
            uploadLabel = decimalFormat.format(uploadRate / 1024) + " KB/s";
        } else if (uploadRate >= 1048576) {
            uploadLabel = decimalFormat.format(uploadRate / 1048576.0d) + " MB/s";
        }
        downloadText.setText(downloadLabel);
        uploadText.setText(uploadLabel);
        downloadText.setTextSize(14);
        uploadText.setTextSize(14);
    }

    /**
     * Background loop that posts one chart refresh to the UI thread per second while the thread's
     * name is not "stopped".
     */
    class RefreshLoop implements Runnable {
        @Override
        public void run() {
            // The name is checked once per pass, so after onPause sets "stopped" the loop ends
            // within about one second.
            while (!refreshThread.getName().equals("stopped")) {
                // Chart work is posted rather than run here because views may only be changed on
                // the UI thread.
                uiHandler.post(new RefreshTask());
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        class RefreshTask implements Runnable {
            @Override
            public void run() {
                refreshChart();
            }
        }
    }

    /**
     * Starts a fresh thread for TodayUpdater, using the same name-as-flag scheme as
     * startRefreshLoop.
     */
    public void startTodayLoop() {
        todayThread = new Thread(new TodayUpdater());
        todayThread.setName("started");
        todayThread.start();
    }

    /**
     * Once a second, posts to the UI thread a task that refreshes today's row and the totals,
     * reloading the whole list when the date has changed.
     */
    class TodayUpdater implements Runnable {
        @Override
        public void run() {
            while (!todayThread.getName().equals("stopped")) {
                uiHandler.post(new Runnable() {
                    public void run() {
                        // Formatted here on the UI thread, the only one that uses dateFormat.
                        String currentDate = dateFormat.format(Calendar.getInstance().getTime());
                        // lastDate is set by loadTodayUsage, so the first tick after midnight sees
                        // a new date and rebuilds all thirty rows.
                        if (!currentDate.equals(lastDate)) {
                            // The baselines are reset because loadUsageHistory rebuilds the totals
                            // from zero and must add today's figures in full.
                            lastWifiMb = ChartUtils.DEFAULT_DOUBLE;
                            lastMobileMb = ChartUtils.DEFAULT_DOUBLE;
                            usageRecords = loadUsageHistory(30);
                            usageAdapter.items = usageRecords;
                            usageAdapter.notifyDataSetChanged();
                        }
                        // Row 0 is replaced and only that item is notified, so the other rows are
                        // not rebound each second.
                        usageRecords.set(0, loadTodayUsage());
                        usageAdapter.notifyItemChanged(0);
                        updateTotals();
                    }
                });
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads today's byte counts from the "todaydata" preferences, converts them to MB and returns
     * them as the "Today" row; it also records lastDate and advances the running totals.
     */
    public DailyUsage loadTodayUsage() {
        List<DailyUsage> todayRecords = new ArrayList<>();
        // Every call stamps the current date, which is how TodayUpdater notices a day change.
        lastDate = dateFormat.format(Calendar.getInstance().getTime());
        double todayWifiMb = ChartUtils.DEFAULT_DOUBLE;
        double todayMobileMb = ChartUtils.DEFAULT_DOUBLE;
        try {
            SharedPreferences todayPrefs = getApplicationContext().getSharedPreferences("todaydata", Context.MODE_PRIVATE);
            todayWifiMb = todayPrefs.getLong("WIFI_DATA", 0) / 1048576.0d;
            todayMobileMb = todayPrefs.getLong("MOBILE_DATA", 0) / 1048576.0d;
        } catch (Exception e) {
            e.printStackTrace();
        }
        double todayTotalMb = todayWifiMb + todayMobileMb;
        List<String> todaySizes = formatUsageSizes(todayWifiMb, todayMobileMb, todayTotalMb);
        // Only the growth since the previous call is added, e.g. last 10 MB and now 12 MB adds 2
        // MB; calling it every second therefore keeps the totals correct without rereading past
        // days.
        wifiTotalMb += todayWifiMb - lastWifiMb;
        mobileTotalMb += todayMobileMb - lastMobileMb;
        lastWifiMb = todayWifiMb;
        lastMobileMb = todayMobileMb;
        DailyUsage usageEntry = new DailyUsage();
        usageEntry.date = "Today";
        usageEntry.wifi = todaySizes.get(0);
        usageEntry.mobile = todaySizes.get(1);
        usageEntry.total = todaySizes.get(2);
        todayRecords.add(usageEntry);
        return usageEntry;
    }

    /**
     * Shows the thirty-day totals in the three summary text views, using the same MB/GB rule as
     * the rows.
     */
    public void updateTotals() {
        List<String> totalSizes = formatUsageSizes(wifiTotalMb, mobileTotalMb, wifiTotalMb + mobileTotalMb);
        wifiText.setText(totalSizes.get(0));
        mobileText.setText(totalSizes.get(1));
        totalText.setText(totalSizes.get(2));
    }

    /**
     * Removes stored daily records from 39 to 999 days back; days 30 to 38 back are left in place,
     * just outside the 30 rows shown.
     */
    void clearOldMonthData() {
        SharedPreferences savedData = getApplicationContext().getSharedPreferences("monthdata", Context.MODE_PRIVATE);
        SharedPreferences.Editor dataEditor = savedData.edit();
        // Each offset moves back one more day, so each old date key is built and removed if
        // present.
        for (int dayOffset = 40; dayOffset <= 1000; dayOffset++) {
            Calendar targetCalendar = Calendar.getInstance();
            targetCalendar.add(Calendar.DAY_OF_MONTH, 1 - dayOffset);
            String dateKey = dateFormat.format(targetCalendar.getTime());
            if (savedData.contains(dateKey))
                dataEditor.remove(dateKey);
        }
        // All removals are written together in one asynchronous apply.
        dataEditor.apply();
    }

    /**
     * Adds a banner ad to the banner container; load errors are only logged.
     */
    public void loadBanner() {
        AdView bannerAd = new AdView(this, getString(R.string.fb_banner1), AdSize.BANNER_HEIGHT_50);
        ((LinearLayout) findViewById(R.id.banner_container2)).addView(bannerAd);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.d("banner", "" + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        bannerAd.loadAd();
    }

    /**
     * Shows the ad only when one has finished loading; otherwise the menu action goes ahead with
     * no ad.
     */
    public void showSpeedTestAd() {
        if (speedTestAd != null && speedTestAd.isAdLoaded()) {
            speedTestAd.show();
        }
    }

    public void showSettingsAd() {
        if (settingsAd != null && settingsAd.isAdLoaded()) {
            settingsAd.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        storagePermissions = new StoragePermissions(getApplicationContext());
        // Permission state is read once at creation.
        storageGranted = storagePermissions.isGranted();

        currentActivity = this;
        // DataService is started only when its own flag says it isn't running, which avoids a
        // second start request.
        if (!DataService.isRunning) {
            Intent serviceIntent = new Intent(this, DataService.class);
            startService(serviceIntent);
        }
        Intent networkIntent = new Intent();
        networkIntent.setAction("com.example.internetmeter");
        sendBroadcast(networkIntent);
        // Views, the usage list, the chart and both loops are set up before the ads are requested.
        initViews();

        initSpeedTestAd(this);
        reloadSpeedTestAd();
        initSettingsAd(this);
        reloadSettingsAd();
        loadBanner();
        // The permission check runs 100 ms later on the main thread, after onCreate has returned.
        new Handler().postDelayed(new PermissionCheckTask(), 100);
    }

    class PermissionCheckTask implements Runnable {
        @Override
        public void run() {
            hasStoragePermission();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.iv_speed_test) {
            Intent startSpeedTest = new Intent(this, egcodes.com.speedtest.MainActivity.class);
            startActivity(startSpeedTest);
            // The target screen is started first and the interstitial shown afterwards, only if
            // one is ready.
            showSpeedTestAd();
        } else if (id == R.id.menu_setting) {
            Intent startSettings = new Intent(this, SettingsActivity.class);
            startActivity(startSettings);
            showSettingsAd();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Renaming the threads makes both loops end on their next check, so no chart or list
        // updates are posted while the screen is paused.
        refreshThread.setName("stopped");
        todayThread.setName("stopped");
        Log.e("astatus", "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        DataService.isAppVisible = true;
        // The names are set back before isAlive is checked. After a pause shorter than the
        // one-second sleep, a loop still running sees "started" again and keeps going; each loop
        // that has ended is started anew.
        refreshThread.setName("started");
        todayThread.setName("started");
        if (!todayThread.isAlive()) {
            startTodayLoop();
        }
        if (!refreshThread.isAlive()) {
            startRefreshLoop();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Turns an x value into a countdown label: with historyOffset not 0 it uses longRangeTicks at
     * ceil(value / 6), e.g. x = 0 gives "60", x = 12 gives "48" and x = 59 gives "0".
     */
    class ChartAxisFormatter implements AxisLabelFormatter {
        @Override
        public String getFormattedValue(float value, ChartAxis axis) {
            if (historyOffset != 0) {
                return longRangeTicks[(int) Math.ceil(value / 6f)];
            }
            return shortRangeTicks[(int) Math.ceil(value / 180f)];
        }
    }

    /**
     * Empty subclass whose only role is to fix the generic type read into listType.
     */
    class ListTypeToken extends TypeToken<List<Object>> {
    }
}
