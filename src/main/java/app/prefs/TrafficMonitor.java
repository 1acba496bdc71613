/*
 * Keeps one lazily created monitor whose tracker adds up the bytes sent and received.
 */
package app.prefs;

import common.Strings;

/** Holds the traffic totals of the running tunnel */
public class TrafficMonitor {

    public static TrafficMonitor instance;

    public final SpeedTracker tracker = new SpeedTracker();

    /**
     * Synchronized on the class so that two threads asking at the same moment get the same
     * instance.
     */
    public static synchronized TrafficMonitor getInstance() {
        if (instance == null) instance = new TrafficMonitor();
        return instance;
    }

    public static class SpeedTracker {

        public long totalTx = 0;
        public long totalRx = 0;

        public synchronized void addTx(long bytes) {
            totalTx += bytes;
        }

        public synchronized void addRx(long bytes) {
            totalRx += bytes;
        }

        /**
         * Formats with Strings.formatSize and appends "/s" for a rate. For example, 2048 with
         * perSecond set gives "2.0 KB/s".
         */
        public String formatBytes(long bytes, boolean perSecond) {
            return Strings.formatSize(bytes) + (perSecond ? "/s" : "");
        }
    }
}
