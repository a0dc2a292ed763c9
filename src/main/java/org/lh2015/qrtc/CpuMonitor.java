package org.lh2015.qrtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayDeque;

/**
 * Samples CPU use every 2 seconds on the main looper until paused: the whole system's from
 * /proc/stat where it is readable, else this process's own CPU time. The frequency scale is the
 * cores' current frequency as a percentage of their maximum, from sysfs where readable (0 when
 * not). Averages cover the last 5 samples; all values are percentages.
 */
public class CpuMonitor {
    private static final int SAMPLE_INTERVAL_MS = 2000;
    private static final int AVERAGE_SAMPLES = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int cores = Runtime.getRuntime().availableProcessors();
    private final ArrayDeque<Integer> usageSamples = new ArrayDeque<>();
    private final ArrayDeque<Integer> frequencySamples = new ArrayDeque<>();
    private long lastBusy;
    private long lastTotal;
    private int usageCurrent;
    private final Runnable sampler = new Runnable() {
        @Override
        public void run() {
            sample();
            handler.postDelayed(this, SAMPLE_INTERVAL_MS);
        }
    };

    /** The fallback works everywhere. */
    public static boolean isSupported() {
        return true;
    }

    public CpuMonitor(Context context) {
        sample();
        handler.postDelayed(sampler, SAMPLE_INTERVAL_MS);
    }

    public void pause() {
        handler.removeCallbacks(sampler);
    }

    public synchronized int getCpuUsageCurrent() {
        return usageCurrent;
    }

    public synchronized int getCpuUsageAverage() {
        return average(usageSamples);
    }

    public synchronized int getFrequencyScaleAverage() {
        return average(frequencySamples);
    }

    private synchronized void sample() {
        long[] times = readProcStat();
        if (times == null) {
            times = new long[]{Process.getElapsedCpuTime(), SystemClock.elapsedRealtime() * cores};
        }
        if (lastTotal > 0 && times[1] > lastTotal) {
            usageCurrent = (int) Math.min(100, 100 * (times[0] - lastBusy) / (times[1] - lastTotal));
            add(usageSamples, usageCurrent);
            int scale = readFrequencyScale();
            if (scale >= 0) {
                add(frequencySamples, scale);
            }
        }
        lastBusy = times[0];
        lastTotal = times[1];
    }

    // Busy and total jiffies of all cores, or null when /proc/stat is not readable.
    private static long[] readProcStat() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"))) {
            String[] f = reader.readLine().trim().split("\\s+");
            long idle = Long.parseLong(f[4]) + Long.parseLong(f[5]);
            long total = 0;
            for (int i = 1; i < Math.min(f.length, 9); i++) {
                total += Long.parseLong(f[i]);
            }
            return new long[]{total - idle, total};
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    // -1 when no core's frequencies are readable.
    private int readFrequencyScale() {
        long current = 0;
        long max = 0;
        for (int i = 0; i < cores; i++) {
            String dir = "/sys/devices/system/cpu/cpu" + i + "/cpufreq/";
            long coreMax = readLong(dir + "cpuinfo_max_freq");
            long coreCurrent = readLong(dir + "scaling_cur_freq");
            if (coreMax > 0 && coreCurrent >= 0) {
                max += coreMax;
                current += coreCurrent;
            }
        }
        return max > 0 ? (int) (100 * current / max) : -1;
    }

    private static long readLong(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return Long.parseLong(reader.readLine().trim());
        } catch (IOException | RuntimeException e) {
            return -1;
        }
    }

    private static void add(ArrayDeque<Integer> samples, int value) {
        if (samples.size() == AVERAGE_SAMPLES) {
            samples.removeFirst();
        }
        samples.addLast(value);
    }

    private static int average(ArrayDeque<Integer> samples) {
        int sum = 0;
        for (int value : samples) {
            sum += value;
        }
        return samples.isEmpty() ? 0 : sum / samples.size();
    }
}
