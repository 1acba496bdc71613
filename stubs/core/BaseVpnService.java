package core;

import android.content.Intent;
import android.net.VpnService;

/**
 * Plain stand-in for the VPN engine's service: there is no engine to wait for, so a start goes
 * through STARTING to CONNECTED at once, and a destroy to STOPPED.
 */
public abstract class BaseVpnService extends VpnService {

    public abstract void onStarting();

    public abstract void onStopping();

    public abstract void onStateChanged(ConnectionState state, Intent intent);

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (NotifyDefaults.class) {
            NotifyDefaults.services.add(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStarting();
        NotifyDefaults.updateState("", "", 0, ConnectionState.STARTING);
        NotifyDefaults.updateState("", "", 0, ConnectionState.CONNECTED);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        onStopping();
        NotifyDefaults.updateState("", "", 0, ConnectionState.STOPPED);
        synchronized (NotifyDefaults.class) {
            NotifyDefaults.services.remove(this);
        }
        super.onDestroy();
    }
}
