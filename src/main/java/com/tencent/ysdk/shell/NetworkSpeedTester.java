/*
 * Measures network latency by running the system ping command repeatedly against each configured
 * host, then reports the average delay, loss percentage and high-delay percentage through a
 * SpeedCallback. startSpeedTest builds a PingTaskGroup with one PingTask per host, and all tasks
 * share a two-thread scheduled executor. Each PingTask reschedules itself until it has done its
 * ping count, and the group averages the per-task results and calls onFinished once every task has
 * reported. The static currentTest field holds the last started test, so a new start is refused
 * while it still runs. The class also classifies the active network, reports Wi-Fi or cellular
 * signal level, and asks an external content provider about acceleration support.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkSpeedTester {

    private static float highDelayThreshold = 150;      // 高延迟阈值 ms
    /**
     * PingTask records a ping with no reply as lossThreshold + 1, which is 1001, so that ping
     * counts as lost and, being above 150, also as high delay.
     */
    private static float lossThreshold = 1000;          // 丢包阈值 ms
    /**
     * One PingTask is created per entry, so the array length sets how many finished reports the
     * group waits for.
     */
    private static String[] hosts = new String[]{"", ""};
    /**
     * Stays set after a test completes, which is why isSpeedTestRunning also asks isRunning rather
     * than only checking for null.
     */
    private static SpeedTest currentTest;

    public static boolean isSpeedTestRunning() {
        return currentTest != null && currentTest.isRunning();
    }

    // 0: none, 1: Wi-Fi, 2: 2G, 3: 3G, 4: 4G, 5: 5G, 6: other mobile
    private static int getNetworkType(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as no network.
        if (conn == null) {
            return 0;
        }
        try {
            NetworkInfo activeInfo = conn.getActiveNetworkInfo();
            if (activeInfo == null || !activeInfo.isAvailable()) {
                return 0;
            } else {
                // Wi-Fi is checked first, so a connected or connecting Wi-Fi yields 1 even when a
                // mobile connection is also up.
                android.net.NetworkInfo wifiInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiInfo != null) {
                    android.net.NetworkInfo.State state = wifiInfo.getState();
                    if ((state != null) && (state == android.net.NetworkInfo.State.CONNECTED || state == android.net.NetworkInfo.State.CONNECTING)) {
                        return 1;
                    }
                }
                android.net.NetworkInfo netInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (netInfo != null) {
                    android.net.NetworkInfo.State state = netInfo.getState();
                    String info = netInfo.getSubtypeName();
                    if ((state != null) && (state == android.net.NetworkInfo.State.CONNECTED || state == android.net.NetworkInfo.State.CONNECTING)) {
                        // The generation comes from the active network's subtype, so EDGE maps to
                        // 2, HSPA to 3, LTE to 4 and NR to 5.
                        switch (activeInfo.getSubtype()) {
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                return 2;
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                return 3;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                return 4;
                            case TelephonyManager.NETWORK_TYPE_NR:
                                return 5;
                            default:
                                // If the subtype name is null here, the resulting exception is
                                // caught below and the method returns 0.
                                if (info.equalsIgnoreCase("TD-SCDMA") || info.equalsIgnoreCase("") || info.equalsIgnoreCase("")) {
                                    return 3;
                                }
                                return 6;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0; // 未检测到网络
    }

    private static int getWifiSignalLevel(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            // calculateSignalLevel with 5 levels returns 0 to 4; adding 1 keeps 0 free to mean no
            // connection info.
            int level = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
            return level + 1;   // 1 - 5
        }
        return 0;
    }

    public static void stopSpeedTest() {
        // Stops every running task and shuts down the shared executor, then clears currentTest so
        // a new test may start.
        if (currentTest != null) {
            currentTest.stop();
            currentTest = null;
        }
    }

    public static boolean isSpeedAccSupported(Context context) {
        try {
            // Any failure here, such as a missing provider or a null bundle, falls through to the
            // installed-package check below.
            Uri uri = Uri.parse("content://com.tencent.assistant.sdk.SDKSupportProvider");
            Bundle bundle = context.getContentResolver().call(uri, "isSpeedAccSupport", null, null);
            return bundle.getBoolean("result");
        } catch (Exception e) {
            e.printStackTrace();
            boolean isSupport = false;
            try {
                // The fallback reports support only when a specific package is installed with at
                // least a minimum version code; a package that is not installed gives false.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.tencent.android.qqdownloader", 0);
                if (packageInfo.versionCode >= 8381130) {
                    isSupport = true;
                }
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
            }
            return isSupport;

        }
    }

    public static boolean queryIsSpeedAccRunning(Context context) {
        // Unlike isSpeedAccSupported there is no fallback, so any failure yields false.
        try {
            Uri uri = Uri.parse("content://com.tencent.assistant.sdk.SDKSupportProvider");
            Bundle bundle = context.getContentResolver().call(uri, "isSpeedAccRunning", null, null);
            return bundle.getBoolean("result");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void reportSignalLevel(Context context, final SignalListener listener) {
        // No network gives (0, 0) and Wi-Fi gives (1, level 1 to 5) synchronously, while cellular
        // types 2 to 6 arrive later on a telephony callback with SignalStrength.getLevel().
        final int networkType = getNetworkType(context);
        if (networkType == 0) {
            if (listener != null) {
                listener.onSignalLevel(0, 0);
            }
            return;
        }
        if (networkType == 1) {
            if (listener != null) {
                listener.onSignalLevel(1, getWifiSignalLevel(context));
            }
            return;
        }

        final TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                // 接收到强度更新后停止监听
                if (listener != null) {
                    SpeedLogger.debug("onSignalStrengthsChanged");
                    listener.onSignalLevel(networkType, signalStrength.getLevel());
                }
                // Unregistering happens even when listener is null, so the telephony listener is
                // never left attached after its first update.
                telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
            }
        }, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public static boolean startSpeedTest(final Context context, final SpeedCallback callback) {
        // Defaults to 20 pings per host, each scheduled 200 ms after the previous one finishes.
        return startSpeedTest(context, 20, 200, callback);
    }

    public static boolean startSpeedTest(final Context context, int pingCount, int pingInterval, final SpeedCallback callback) {
        // A still-running earlier test is left alone and false tells the caller nothing was
        // started.
        if (isSpeedTestRunning()) {
            SpeedLogger.debug("Speed Test is Running, Return");
            return false;
        }

        PingTaskGroup pingTaskGroup = new PingTaskGroup();
        // Two threads serve all hosts; each ping step blocks its thread for up to about two
        // seconds while the command waits.
        pingTaskGroup.setExecutor(Executors.newScheduledThreadPool(2));
        for (String host : hosts) {
            pingTaskGroup.addTask(new PingTask(host, pingCount, pingInterval));
        }
        currentTest = pingTaskGroup;
        // start returns at once, and results reach the callback later on executor threads.
        currentTest.start(context, callback);
        return true;
    }

    public static class PingTaskGroup implements SpeedTest {

        /**
         * Raw list of SpeedTest; its size is the number of onFinished reports needed before the
         * group finishes.
         */
        private final List tasks = new ArrayList();
        private final AtomicInteger finishedCount = new AtomicInteger();
        private final AtomicInteger progressCount = new AtomicInteger();
        /**
         * Largest per-task percentage seen so far; the caller only hears progress when this grows.
         */
        private int maxProgress;
        private long startTime;
        private ScheduledExecutorService executor;
        private SpeedCallback callback;

        /**
         * Running mean over every progress report, while the three fields below average only
         * finished tasks.
         */
        private float avgPingTime;
        private float avgTimes;
        private float avgLossRate;
        private float avgHighDelayRate;

        private synchronized void onTaskFinished(float pingTime, float lossRate, float highDelayRate) {
            // Incremental mean, new = (old × n + x) / (n + 1): with one task at 40 ms and a second
            // at 60 ms, (40 × 1 + 60) / 2 = 50.
            avgTimes = (avgTimes * finishedCount.get() + pingTime) / (finishedCount.get() + 1);
            avgLossRate = (avgLossRate * finishedCount.get() + lossRate) / (finishedCount.get() + 1);
            avgHighDelayRate = (avgHighDelayRate * finishedCount.get() + highDelayRate) / (finishedCount.get() + 1);
            finishedCount.addAndGet(1);
            // Once every task has reported, the final averages go out and the executor is shut
            // down so its threads can end.
            if (finishedCount.get() >= tasks.size()) {
                if (callback != null) {
                    callback.onFinished(avgTimes, avgLossRate, avgHighDelayRate);
                }
                executor.shutdown();
                SpeedLogger.info("cost " + (System.currentTimeMillis() - startTime) + "");
            }
        }

        private synchronized void onTaskProgress(float pingTime, int progress) {
            avgPingTime = (avgPingTime * progressCount.get() + pingTime) / (progressCount.get() + 1);
            progressCount.addAndGet(1);
            // Each task reports its own 0 to 100 percentage, so the caller sees the furthest
            // task's percentage; if one task reports 35 and another later reports 30, the second
            // is not passed on.
            if (maxProgress < progress) {
                maxProgress = progress;
                if (callback != null) {
                    callback.onProgress(avgPingTime, maxProgress);
                }
            }
        }

        private synchronized void onTaskError(Exception e) {
            // Errors are forwarded as they are and do not add to finishedCount.
            if (callback != null) {
                callback.onError(e);
            }
        }

        public void addTask(SpeedTest task) {
            tasks.add(task);
        }

        @Override
        public void setExecutor(ScheduledExecutorService executor) {
            this.executor = executor;
        }

        @Override
        public boolean isRunning() {
            // The group counts as running while any one task is.
            for (Object task : tasks) {
                SpeedTest speedTest = (SpeedTest) task;
                if (speedTest.isRunning()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void stop() {
            for (Object task : tasks) {
                SpeedTest speedTest = (SpeedTest) task;
                if (speedTest.isRunning()) {
                    speedTest.stop();
                }
            }
            if (executor != null) {
                // shutdownNow interrupts pings in flight and drops pending reschedules.
                executor.shutdownNow();
            }
        }


        @Override
        public void start(Context context, SpeedCallback callback) {
            // Without an executor, the error goes to the callback and no task is started.
            if (executor == null) {
                if (callback != null) {
                    callback.onError(new IllegalAccessException("no executor"));
                }
                return;
            }
            this.callback = callback;
            startTime = System.currentTimeMillis();
            for (Object task : tasks) {
                SpeedTest speedTest = (SpeedTest) task;
                // Each task gets the shared executor before start, since PingTask.start refuses to
                // run without one.
                speedTest.setExecutor(executor);
                // The wrapper routes each task's reports into the synchronized aggregators instead
                // of straight to the caller.
                speedTest.start(context, new SpeedCallback() {
                    @Override
                    public void onFinished(float pingTime, float lossRate, float highDelayRate) {
                        onTaskFinished(pingTime, lossRate, highDelayRate);
                    }

                    @Override
                    public void onProgress(float pingTime, int progress) {
                        onTaskProgress(pingTime, progress);
                    }

                    @Override
                    public void onError(Exception e) {
                        onTaskError(e);
                    }
                });
            }
        }
    }

    public interface SpeedTest {

        /**
         * Runs asynchronously and reports through the callback; setExecutor must be called first.
         */
        void start(Context context, SpeedCallback callback);

        void setExecutor(ScheduledExecutorService executor);

        boolean isRunning();

        void stop();
    }

    public static class PingTask implements SpeedTest {

        ScheduledExecutorService executor;
        /**
         * running is true from start until the last ping is recorded or stop is called; stopped
         * only blocks further rescheduling.
         */
        boolean running;
        boolean stopped;
        /**
         * Counters are changed under the lock in onPingResult, which runs on executor threads.
         */
        volatile int completedPings;
        volatile float totalTime;
        volatile int highDelayCount;
        volatile int lossCount;
        private final String host;
        private final int pingCount;
        private final int intervalMs;
        private SpeedCallback callback;

        PingTask(String host, int pingCount, int intervalMs) {
            this.host = host;
            this.pingCount = pingCount;
            this.intervalMs = intervalMs;
        }

        private synchronized boolean hasMorePings() {
            return completedPings < pingCount;
        }

        private synchronized void onPingResult(float pingTime) {
            completedPings++;
            totalTime += pingTime;
            if (pingTime > lossThreshold) {
                lossCount++;
            }
            if (pingTime > highDelayThreshold) {
                highDelayCount++;
            }
            // Integer percentage: with pingCount 20, after 7 pings 7 × 100 / 20 = 35.
            int progress = completedPings * 100 / pingCount;
            SpeedLogger.info("Ping " + host + " Reach, pingTime=" + pingTime + ", progress=" + progress);
            if (callback != null) {
                callback.onProgress(pingTime, progress);
            }
            if (completedPings >= pingCount) {
                running = false;
                // Dividing by pingCount matches completedPings here, since this branch runs only
                // when both are equal; 20 pings totalling 1200 ms give 60 ms.
                float avgTimes = totalTime / pingCount;
                // The int product divided by a float gives a float percentage: 3 high-delay pings
                // out of 20 give 15.0.
                float highDelayRate = highDelayCount * 100 / (pingCount * 1.0f);
                float lossRate = lossCount * 100 / (pingCount * 1.0f);
                SpeedLogger.info("Ping " + host + " Finished, avgTimes=" + avgTimes + ", highDelayRate=" + highDelayRate + ", lossRate=" + lossRate);
                if (callback != null) {
                    callback.onFinished(avgTimes, lossRate, highDelayRate);
                }
            }
        }

        private synchronized void onPingError(Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }

        public void stop() {
            // Clearing callback means no further progress, finished or error reports are
            // delivered; a ping already in flight still completes but is not rescheduled.
            stopped = true;
            running = false;
            callback = null;
        }

        @Override
        public void setExecutor(ScheduledExecutorService executor) {
            this.executor = executor;
        }

        @Override
        public boolean isRunning() {
            return running;
        }

        private boolean hasNetwork(Context context) {
            int networkType = getNetworkType(context);
            return networkType != 0;
        }

        private float parsePingTime(String line) {
            // Reads the number after "time="; if parsing fails, 0 is returned, which counts as
            // neither lost nor high delay.
            int tag = line.indexOf("time=");
            int endTime = line.indexOf("", tag);
            float parseTime = 0;
            try {
                parseTime = Float.parseFloat(line.substring(tag + "time=".length(), endTime));
            } catch (Exception e) {
            }
            return parseTime;
        }

        @Override
        public void start(final Context context, SpeedCallback callback) {
            if (executor == null) {
                onPingError(new IllegalAccessException("no executor"));
                return;
            }
            this.callback = callback;
            running = true;
            // This Runnable is one ping step and schedules itself again for the next ping.
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    Process process = null;
                    try {
                        // Connectivity is rechecked before each ping; with none, an error is
                        // reported and no further ping is scheduled.
                        if (!hasNetwork(context)) {
                            onPingError(new IllegalAccessException("no network"));
                            return;
                        }
                        SpeedLogger.info("start ping: " + host);
                        // -c 1 sends a single echo request and -w 2 caps the wait at two seconds.
                        String cmd = "ping -c 1 -w 2 " + host;
                        process = Runtime.getRuntime().exec(cmd);
                        InputStream inputStream = process.getInputStream();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        // No reply within the two-second wait counts as a lost ping.
                        float pingTime = lossThreshold + 1;
                        // Only the first line containing "time=" is used; output with no such line
                        // keeps the loss value set above.
                        while (true) {
                            String line = bufferedReader.readLine();
                            if (line == null) {
                                break;
                            }
                            SpeedLogger.debug("Return ============" + line);
                            if (line.contains("time=")) {
                                pingTime = parsePingTime(line);
                                break;
                            }
                        }
                        bufferedReader.close();
                        // The result is recorded before the repeat check so hasMorePings sees the
                        // updated completedPings.
                        onPingResult(pingTime);
                        if (hasMorePings() && !stopped) {
                            // The delay counts from the end of this ping, so 20 pings at 200 ms
                            // take at least 19 × 200 = 3.8 s plus ping time.
                            executor.schedule(this, intervalMs, TimeUnit.MILLISECONDS);
                            return;
                        }
                    } catch (Exception e) {
                        SpeedLogger.debug("Fail ============" + e);
                        // Any exception halts this task for good.
                        stop();
                        onPingError(e);
                    } finally {
                        // The ping process is destroyed on every path, including the early return
                        // after rescheduling.
                        if (process != null) {
                            process.destroy();
                        }
                    }
                }
            });
        }
    }

}
