package core;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the VPN engine's status hub: keeps the last connection state and tells the running
 * services of each change, and hands traffic counts on to the traffic listeners.
 */
public class NotifyDefaults {

    public interface TrafficListener {
        void update(long rx, long tx, long rxDiff, long txDiff);
    }

    public static final List<TrafficListener> listeners = new ArrayList<>();
    public static final List<BaseVpnService> services = new ArrayList<>();

    public static ConnectionState state = ConnectionState.STOPPED;
    public static long lastRx = 0;
    public static long lastTx = 0;

    public static void updateState(String name, String message, int resId, ConnectionState newState) {
        List<BaseVpnService> running;
        synchronized (NotifyDefaults.class) {
            state = newState;
            running = new ArrayList<>(services);
        }
        for (BaseVpnService service : running) {
            service.onStateChanged(newState, null);
        }
    }

    public static synchronized boolean isActive() {
        return state != ConnectionState.STOPPED;
    }

    public static void updateTraffic(long rx, long tx) {
        List<TrafficListener> current;
        long rxDiff, txDiff;
        synchronized (NotifyDefaults.class) {
            rxDiff = rx - lastRx;
            txDiff = tx - lastTx;
            lastRx = rx;
            lastTx = tx;
            current = new ArrayList<>(listeners);
        }
        for (TrafficListener listener : current) {
            listener.update(rx, tx, rxDiff, txDiff);
        }
    }

    public static synchronized void addListener(TrafficListener listener) {
        listeners.add(listener);
    }
}
