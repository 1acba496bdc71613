/*
 * Process-wide traffic history shared through static fields: two lists of received and sent
 * counts, plus the last raw totals.
 */
package app.prefs;

import java.util.ArrayList;
import java.util.Collections;

/** The last traffic counts and a fixed window of the recent ones */
public class HistoryStore {

    public static final int WINDOW = 60;

    public static boolean initialized = false;

    public static ArrayList<Long> rxHistory = new ArrayList<>();
    public static ArrayList<Long> txHistory = new ArrayList<>();

    public static long lastRx = 0;
    public static long lastTx = 0;

    /**
     * Replaces both lists with WINDOW zeros, so each holds exactly 60 entries afterwards; the
     * lists assigned before are dropped, not cleared.
     */
    public static synchronized void initHistory() {
        rxHistory = new ArrayList<>(Collections.nCopies(WINDOW, 0L));
        txHistory = new ArrayList<>(Collections.nCopies(WINDOW, 0L));
        initialized = true;
    }
}
