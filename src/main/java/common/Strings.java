/*
 * Text and traffic helpers shared across the app. get returns its text argument unchanged,
 * getSnapshot reads the device-wide byte totals, and formatSize renders a byte count for display.
 */
package common;

import android.net.TrafficStats;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * String helpers of the app. {@link #get} is a stand-in for the app's hidden-string decoder:
 * it decodes nothing and returns the text it is given, so every hidden value is empty here.
 */
public class Strings {

    public static String get(String text, String key) {
        return text;
    }

    /** Total bytes received and sent by the device so far: [rx, tx] */
    public static ArrayList<Long> getSnapshot() {
        // TrafficStats counts bytes since boot and may report UNSUPPORTED (-1) on devices without
        // the statistics.
        return new ArrayList<>(Arrays.asList(TrafficStats.getTotalRxBytes(), TrafficStats.getTotalTxBytes()));
    }

    /** A byte count in the largest unit that keeps it at 1 or more, such as "1.5 MB" */
    public static String formatSize(long bytes) {
        if (bytes < 1024) return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB", "PB", "EB"};
        double size = bytes;
        // Starts at -1 so the first division lands on KB. The loop stops at EB so the index never
        // runs past the array. For example, 1536 divides once to 1.5 with unit 0, giving "1.5 KB".
        int unit = -1;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal point a dot whatever the device language is.
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }
}
