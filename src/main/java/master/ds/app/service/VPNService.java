/*
 * Extends BaseVpnService with a status notification and a traffic history. Each start restarts a
 * one-second StatsLoop that writes counters into HistoryStore, installs an empty decoder hook,
 * then hands over to the base class. onStateChanged creates the notification builder on its first
 * call and afterwards only updates its text. trafficListener, registered in onStarting and removed
 * in onStopping, writes traffic figures into that notification only while the static connected
 * flag, set by statusText, is true.
 */
package master.ds.app.service;

import common.Strings;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import app.prefs.CustomBase64Decoder;
import app.prefs.HistoryStore;

import core.BaseVpnService;
import core.ConnectionState;
import core.NotifyDefaults;

import com.bdmaster.vpn.R;

import java.util.ArrayList;

import master.ds.app.activities.OpenVPNClient;

public class VPNService extends BaseVpnService {

    /**
     * Interrupts the stats loop, clears notifications and nulls the builder, which makes
     * trafficListener's null check skip further updates. The listener is then removed under the
     * NotifyDefaults class lock.
     */
    @Override
    public void onStopping() {
        if (monitorThread != null) monitorThread.interrupt();
        notificationManager.cancelAll();
        notificationBuilder = null;
        synchronized (NotifyDefaults.class) {
            NotifyDefaults.listeners.remove(trafficListener);
        }
    }

    @Override
    public void onStarting() {
        // Traffic updates begin flowing to trafficListener from here.
        NotifyDefaults.addListener(trafficListener);
    }

    public NotificationManager notificationManager;

    public Notification.Builder notificationBuilder;

    public Thread monitorThread;

    public static final String CHANNEL_ID = Strings.get("", "");

    /**
     * Static, so it is shared by every instance. It is written only by statusText.
     */
    public static boolean connected = false;

    public static long startTime = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int id) {

        // The previous stats loop is interrupted, which breaks its wait and ends it, before a new
        // one is started; the id is ignored by StatsLoop.
        startTime = SystemClock.elapsedRealtime();

        if (monitorThread != null) monitorThread.interrupt();
        monitorThread = new Thread(new StatsLoop(id));
        monitorThread.start();

        if (!HistoryStore.initialized) HistoryStore.initHistory();

        // Replaces the static hook with an anonymous DecoderHook that declares no members of its
        // own.
        CustomBase64Decoder.hook = new CustomBase64Decoder.DecoderHook() {};

        // The base class performs the actual start and supplies the return value.
        return super.onStartCommand(intent, flags, id);
    }

    /**
     * Unlike UDPService's MonitorLoop, this loop only records history. A failed sample is ignored
     * so sampling continues, and an interrupt during the wait ends the thread.
     */
    public class StatsLoop implements Runnable {

        public StatsLoop(int id) {}

        @Override
        public void run() {
            synchronized (this) {
                while (!monitorThread.getName().equals(Strings.get("", ""))) {

                    try {
                        // Traffic stats
                        ArrayList<Long> stats = Strings.getSnapshot();

                        long rx = stats.get(0);
                        long tx = stats.get(1);

                        recordTraffic(rx, tx);
                    } catch (Exception e) {
                    }

                    // Wait one second
                    try {
                        wait(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Ignores the per-call differences and shows the cumulative totals, sent first, formatted by
     * Strings.formatSize. It does nothing until a builder exists and the connection is marked
     * connected.
     */
    public NotifyDefaults.TrafficListener trafficListener =
            new NotifyDefaults.TrafficListener() {

                @Override
                public void update(long rx, long tx, long rxDiff, long txDiff) {
                    if (notificationBuilder != null && NotifyDefaults.isActive() && connected) {
                        notificationBuilder.setContentText(
                                String.format(Strings.get("", ""), Strings.formatSize(tx), Strings.formatSize(rx)));

                        notificationManager.notify(
                                Strings.get("", "").hashCode(), notificationBuilder.build());
                    }
                }
            };

    /**
     * The first call only builds and configures the notification without posting it, so it first
     * appears on a later state change or traffic update.
     */
    @Override
    public void onStateChanged(ConnectionState state, Intent intent) {
        if (notificationBuilder != null) {
            // No need to create a new notification; update notification
            notificationBuilder.setContentText(statusText(state));
            notificationManager.notify(CHANNEL_ID.hashCode(), notificationBuilder.build());

        } else {

            notificationBuilder =
                    new Notification.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(getString(R.string.app_name))
                            .setContentText(statusText(state))
                            .setOnlyAlertOnce(true)
                            .setOngoing(true)
                            .setLocalOnly(true)
                            .setCategory(Strings.get("", ""))
                            .setUsesChronometer(true);

            // Let the user tap the notification to get back to the app.
            Intent configIntent = new Intent(this, OpenVPNClient.class);
            configIntent.addCategory(Strings.get("", ""));
            configIntent.setAction(Strings.get("", ""));
            configIntent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent pendingIntent = null;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent =
                        PendingIntent.getActivity(
                                this, 0, configIntent,
                                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getActivity(this, 0, configIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            }

            notificationBuilder.setContentIntent(pendingIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel =
                        new NotificationChannel(
                                CHANNEL_ID,
                                this.getClass().getName(),
                                NotificationManager.IMPORTANCE_LOW);

                notificationManager.createNotificationChannel(notificationChannel);
                notificationBuilder.setChannelId(CHANNEL_ID);
            }
        }
    }

    /**
     * Maps a state to a status string and also sets the connected flag as a side effect. Example:
     * ordinal 0 yields the connected text and sets connected to true; ordinal 5 falls to the
     * default case, yielding the connecting text and setting connected to false.
     */
    public final String statusText(ConnectionState state) {
        int resId;

        // Ordinal 0 is the connected state, ordinal 9 the disconnected one
        switch (state.ordinal()) {
            case 0:
                resId = R.string.connected;
                connected = true;

                break;

            case 9:
                resId = R.string.disconnected;
                connected = false;

                break;

            default:
                resId = R.string.connecting;
                connected = false;
                break;
        }
        return getString(resId);
    }

    /**
     * Same fixed-length history update as in UDPService: lastRx and lastTx are always stored,
     * while the oldest entry is dropped and the newest appended only once HistoryStore is
     * initialized.
     */
    public final void recordTraffic(Long rx, Long tx) {
        try {
            // Store the last collected stats
            HistoryStore.lastRx = rx;
            HistoryStore.lastTx = tx;

            // Update records only if stats are initialized
            if (HistoryStore.initialized) {
                // Remove the oldest records
                HistoryStore.rxHistory.remove(0);
                HistoryStore.txHistory.remove(0);

                // Append the newest records
                HistoryStore.rxHistory.add(rx);
                HistoryStore.txHistory.add(tx);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = (NotificationManager) getSystemService(CHANNEL_ID);
    }
}
