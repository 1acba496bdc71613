/*
 * Runs a VPN tunnel as an Android foreground service. Each start command posts an ongoing
 * notification and restarts a monitor thread that refreshes traffic counters and the notification
 * once a second. It then stops any forwarder, DNS proxy and tunnel left from an earlier start, and
 * launches a worker thread and an establish thread. The establish thread resolves the server,
 * fills the shared RoutingTable with included and excluded prefixes, asks VpnService.Builder for
 * an interface, and on success starts a DnsProxy and a PacketForwarder over it. stopTunnel tears
 * these pieces down again, and onDestroy calls it.
 */
package master.ds.app.service;

import common.Strings;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.Log;

import app.net.ProcessLauncherThread;
import app.prefs.HistoryStore;
import app.prefs.PrefsManager;
import app.prefs.TrafficMonitor;
import app.shutdown.UdpServiceBinder;
import app.shutdown.UdpServiceHolder;

import core.AddressPrefix;
import core.ConnectionState;
import core.NotifyDefaults;

import com.bdmaster.vpn.R;

import tunnel.AddressPool;
import tunnel.DnsProxy;
import tunnel.PacketForwarder;
import tunnel.RoutingTable;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;

import master.ds.app.activities.OpenVPNClient;

public class UDPService extends VpnService {

    /** Distinguishing name of the notification channel/ID */
    public static final String CHANNEL_ID = Strings.get("", "");

    /** Notification builder object */
    public Notification.Builder notificationBuilder;

    /** Notification manager */
    public NotificationManager notificationManager;

    /** Session start time */
    public static long startTime = 0;

    /** Thread that refreshes the traffic statistics and the notification */
    public Thread monitorThread;

    /** Tunnel interface */
    public ParcelFileDescriptor tunInterface;

    /** Route table */
    public RoutingTable routingTable;

    /** VPN network address */
    public AddressPool.TunAddress localAddress;

    /** Thread that configures and launches the DNS proxy and packet forwarder */
    public Thread establishThread;

    /** DNS proxy */
    public DnsProxy dnsProxy;

    /** Packet forwarder */
    public PacketForwarder packetForwarder;

    /** Speed tracker */
    public TrafficMonitor.SpeedTracker trafficStats;

    /** Worker thread started together with the service */
    public ProcessLauncherThread workerThread;

    /**
     * Caches the notification manager and the process-wide TrafficMonitor's tracker, and creates
     * the routing table that each establish run fills.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize resources
        notificationManager = (NotificationManager) getSystemService(Strings.get("", ""));
        TrafficMonitor monitor = TrafficMonitor.getInstance();
        // The tracker field is read while holding the monitor's lock, so the value comes from a
        // consistent state of the shared instance.
        synchronized (monitor) {
            trafficStats = monitor.tracker;
        }
        // One table lives for the whole service instance. It is cleared only after a successful
        // establish, so entries from a failed run are still present when the next start adds its
        // routes.
        routingTable = new RoutingTable();
    }

    /**
     * Empty binder that onBind hands to callers other than the system VPN binding; it adds no
     * methods.
     */
    public class LocalBinder extends Binder {}

    /** Called when the tunnel is started */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system restarts a killed service with a null intent. Returning
        // here keeps the service sticky but builds no notification or tunnel.
        if (intent == null) return START_STICKY;

        // Report that the tunnel is starting
        NotifyDefaults.updateState(Strings.get("", ""), Strings.get("", ""), R.string.app_name,
                ConnectionState.STARTING);

        // Record the session start timestamp
        startTime = SystemClock.elapsedRealtime();

        // Start the thread that refreshes the traffic statistics and the notification
        if (monitorThread != null) monitorThread.interrupt();
        // The previous monitor thread was interrupted just above, which breaks its wait and ends
        // its loop. The startId is passed along, but the MonitorLoop constructor ignores it.
        monitorThread = new Thread(new MonitorLoop(startId));
        monitorThread.start();

        // Initialize history store
        if(!HistoryStore.initialized)
            HistoryStore.initHistory();

        // The builder is kept in a field so updateNotification can replace the text every second.
        // stopTunnel nulls it, and that null check is what stops those updates.
        notificationBuilder = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(Strings.get("", ""))
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setLocalOnly(true)
                .setCategory(Strings.get("", ""))
                .setUsesChronometer(true);

        // Let the user tap the notification to get back to the app.
        Intent configIntent = new Intent(this, OpenVPNClient.class);
        // Together with CLEAR_TOP and SINGLE_TOP, tapping the notification reuses an existing
        // OpenVPNClient activity instead of stacking a new one.
        configIntent.addCategory(Strings.get("", ""));
        configIntent.setAction(Strings.get("", ""));
        configIntent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Make a pending intent
        PendingIntent pendingIntent = null;

        // Add the immutable flag, if applicable
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE
            // is added there. FLAG_CANCEL_CURRENT replaces the intent created by any earlier
            // start.
            pendingIntent =
                    PendingIntent.getActivity(this, 0, configIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, configIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        // Pack the intent information into the notification
        notificationBuilder.setContentIntent(pendingIntent);

        // Notification channel, required from Android O on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose ID already exists does not duplicate it, so this can run on
            // every start. IMPORTANCE_LOW keeps the per-second updates silent.
            NotificationChannel notificationChannel =
                    new NotificationChannel(
                            CHANNEL_ID,
                            this.getClass().getName(),
                            NotificationManager.IMPORTANCE_LOW);

            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder.setChannelId(CHANNEL_ID);
        }

        // Run the service in the foreground
        startForeground(CHANNEL_ID.hashCode(), notificationBuilder.build());

        // Stop what an earlier start left running
        if (workerThread != null) workerThread.interrupt();
        // Teardown of the previous run must happen before the fields are overwritten below.
        // Otherwise the old forwarder and DNS proxy would keep running with no reference left to
        // stop them.
        if (packetForwarder != null && packetForwarder.isAlive()) packetForwarder.interrupt();
        if (dnsProxy != null && dnsProxy.isAlive()) dnsProxy.interrupt();
        if (tunInterface != null) {
            try {
                // The old descriptor is discarded either way, so a failure to close it is ignored.
                tunInterface.close();
            } catch (IOException e) {
                // No need to take more action here
            }
        }

        // The service is passed as both constructor arguments. A fresh worker is started on every
        // start command, independently of whether establishing the tunnel succeeds.
        workerThread = new ProcessLauncherThread(this, this);
        workerThread.start();

        // Interrupts an establish thread from an earlier start before the field is replaced with
        // the new one.
        if (establishThread != null) establishThread.interrupt();
        establishThread =
                new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Keep the system locale to restore it afterwards
                                Locale systemLocale = Locale.getDefault();

                                // All setup sits in one try, so any exception from lookup, route
                                // building or the Builder is logged. The finally block always
                                // restores the locale.
                                try {
                                    // These two servers are used twice: as /32 routes sent through
                                    // the tunnel, and as the upstream servers, on port 53, of the
                                    // DnsProxy.
                                    String[] dnsServers = {Strings.get("", ""), Strings.get("", "")};
                                    String remoteServer = new PrefsManager(UDPService.this).getServer();

                                    // Use the first IPv4 address of the server
                                    try {
                                        // Keeps the first IPv4 result so the server can be
                                        // excluded as a /32 literal address. If the name cannot be
                                        // resolved, remoteServer keeps the configured string.
                                        InetAddress[] addrs = InetAddress.getAllByName(remoteServer);
                                        Inet4Address ipv4 = null;
                                        for (InetAddress addr : addrs) {
                                            if (addr instanceof Inet4Address) {
                                                ipv4 = (Inet4Address) addr;
                                                break;
                                            }
                                        }
                                        remoteServer = ipv4.getHostAddress();
                                    } catch (UnknownHostException e) {
                                    }

                                    // The resolved server and two fixed hosts each become a /32
                                    // route with the flag false. getRoutes(false) later lists
                                    // these flag-false entries as excluded, which keeps the
                                    // tunnel's own server traffic out of the tunnel.
                                    String[] excludedHosts =
                                            new String[] {
                                                    remoteServer,
                                                    Strings.get("", ""),
                                                    Strings.get("", "")
                                            };
                                    // Both builders serve only the debug log lines further down.
                                    StringBuilder includedRoutes = new StringBuilder(Strings.get("", ""));
                                    StringBuilder excludedRoutes = new StringBuilder(Strings.get("", ""));

                                    // Supplies the address and prefix for the interface, the
                                    // network for the excluded subnet route, and the gateway
                                    // passed to the forwarder.
                                    localAddress = AddressPool.allocate();

                                    // Keep these hosts out of the tunnel
                                    for (String host : excludedHosts) {
                                        routingTable.routes.add(
                                                new RoutingTable.Route(new AddressPrefix(host, 32, 1), false));
                                    }

                                    // String.format uses the default locale, so fixing it here
                                    // controls how numbers in the addresses and prefix lengths are
                                    // formatted. The finally block puts the system locale back
                                    // even when setup throws.
                                    Locale.setDefault(new Locale(Strings.get("", "")));

                                    // Builder object for VPNService activity
                                    Builder builder = new Builder();

                                    // Add the local interface addr
                                    builder.addAddress(localAddress.address, localAddress.prefix);

                                    // An included prefix of length 0, which covers every address
                                    // of its family. The more specific excluded entries carve
                                    // exceptions out of it.
                                    routingTable.routes.add(
                                            new RoutingTable.Route(
                                                    new AddressPrefix(Strings.get("", ""), 0, 1),
                                                    true));

                                    // An excluded prefix of length 8.
                                    routingTable.routes.add(
                                            new RoutingTable.Route(
                                                    new AddressPrefix(Strings.get("", ""), 8, 1),
                                                    false));

                                    // The tunnel's own subnet is excluded from the tunnel.
                                    routingTable.routes.add(
                                            new RoutingTable.Route(
                                                    new AddressPrefix(
                                                            localAddress.network,
                                                            localAddress.prefix,
                                                            1),
                                                    false));

                                    // Route the DNS servers through the tunnel
                                    for (final String dnsServer : dnsServers) {

                                        // If a DNS address cannot be turned into a route, the
                                        // IllegalArgumentException is logged and only that server
                                        // goes without a route; setup continues.
                                        try {
                                            routingTable.routes.add(
                                                    new RoutingTable.Route(new AddressPrefix(dnsServer, 32, 1), true));

                                        } catch (IllegalArgumentException e) {
                                            log(String.format(Strings.get("", ""), dnsServer, e.getLocalizedMessage()));
                                        }
                                    }

                                    // Set vpn MTU
                                    builder.setMtu(1500);

                                    // Each included route is written as an address and prefix
                                    // length, followed by a separator. The final separator is cut
                                    // off after the loop. The MTU of 1500 set just above is the
                                    // same value later passed to the PacketForwarder.
                                    for (RoutingTable.Route route : routingTable.getRoutes(true)) {
                                        // Serialize record
                                        includedRoutes.append(
                                                String.format(
                                                        Strings.get("", ""),
                                                        route.getAddress(),
                                                        route.prefixLength));
                                        includedRoutes.append(Strings.get("", ""));
                                    }

                                    // Cut off the trailing separator
                                    includedRoutes.deleteCharAt(includedRoutes.lastIndexOf(Strings.get("", "")));

                                    // Same serialization for the excluded routes.
                                    for (RoutingTable.Route route : routingTable.getRoutes(false)) {

                                        // Serialize record
                                        excludedRoutes.append(
                                                String.format(
                                                        Strings.get("", ""),
                                                        route.getAddress(),
                                                        route.prefixLength));
                                        excludedRoutes.append(Strings.get("", ""));
                                    }

                                    // Cut off the trailing separator
                                    excludedRoutes.deleteCharAt(excludedRoutes.lastIndexOf(Strings.get("", "")));

                                    // Stringify and debug log
                                    log(includedRoutes.toString());
                                    log(excludedRoutes.toString());

                                    // Routes inside this range are skipped
                                    RoutingTable.Route excludedRange =
                                            new RoutingTable.Route(
                                                    new AddressPrefix(Strings.get("", ""), 3, 1),
                                                    true);

                                    // computeRoutes yields the prefixes actually handed to the
                                    // Builder. Any that lie inside excludedRange, a prefix of
                                    // length 3, are logged and skipped. addRoute rejects a
                                    // malformed route with IllegalArgumentException, which is
                                    // logged so one bad route does not abort the whole setup.
                                    for (RoutingTable.Route adv : routingTable.computeRoutes()) {
                                        try {
                                            if (excludedRange.contains(adv)) {
                                                log(Strings.get("", "") + adv.toString());
                                                continue;

                                            } else {
                                                builder.addRoute(adv.getAddress(), adv.prefixLength);
                                            }

                                        } catch (IllegalArgumentException e) {
                                            // Just log it and move on
                                            log(Strings.get("", "") + adv + " " + e.getLocalizedMessage());
                                        }
                                    }

                                    // Configure a session name
                                    String session = getString(R.string.app_name);
                                    // The session name labels this VPN in the system's VPN dialogs
                                    // and settings.
                                    builder.setSession(session);

                                    // Finally configure the tunnel
                                    tunInterface = builder.establish();

                                    // Builder.establish returns null when the app has not been
                                    // prepared as the VPN app. In that case nothing is started and
                                    // the service stays in the foreground with no tunnel.
                                    if (tunInterface == null) {
                                        log(Strings.get("", ""));
                                    } else {
                                        // Port for the DNS proxy, searched from 8091 on
                                        int dnsProxyPort = AddressPool.pickPort(8091, 10);

                                        // The proxy listens on the tunnel's own address at the
                                        // chosen port. The forwarder receives this address so it
                                        // can hand DNS traffic to the proxy.
                                        String dnsProxyAddress =
                                                String.format(Strings.get("", ""), localAddress.address, dnsProxyPort);

                                        // Launch the DNS proxy
                                        dnsProxy =
                                                new DnsProxy(
                                                        UDPService.this, dnsServers, 53, localAddress.address, dnsProxyPort);
                                        // The listener is attached before start so that callbacks
                                        // from the thread's first moments are not lost.
                                        dnsProxy.listener = new UdpServiceHolder(UDPService.this);
                                        dnsProxy.start();

                                        // Launch the packet forwarder
                                        packetForwarder =
                                                new PacketForwarder(
                                                        UDPService.this,
                                                        tunInterface,
                                                        1500,
                                                        localAddress.gateway,
                                                        Strings.get("", ""),
                                                        Strings.get("", ""),
                                                        null,
                                                        dnsProxyAddress,
                                                        true);
                                        // As with the DNS proxy, the listener is set before the
                                        // forwarder thread starts.
                                        packetForwarder.listener = new UdpServiceBinder(UDPService.this);
                                        packetForwarder.start();

                                        // Only on this success path is the route list cleared
                                        // below, so the next start begins from an empty table.
                                        log(Strings.get("", ""));

                                        // Clear the route list
                                        routingTable.routes.clear();
                                    }
                                } catch (Exception e) {
                                    // Failures are only logged; no state is reported and no
                                    // teardown is done here.
                                    log(Strings.get("", "") + e);
                                } finally {
                                    // Restore system locale
                                    Locale.setDefault(systemLocale);
                                }
                            }
                        },
                        Strings.get("", ""));
        establishThread.start();

        return START_STICKY;
    }

    /**
     * Writes the entry to the debug log under a fixed tag.
     */
    public final void log(String entry) {
        Log.d(Strings.get("", ""), entry);
    }

    /**
     * super.onBind returns the system's VPN binder for a binding with SERVICE_INTERFACE. Without
     * it, the system could not manage this VPN.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // The system binds with the VPN service action; others get a binder for this service
        if (intent != null && SERVICE_INTERFACE.equals(intent.getAction())) return super.onBind(intent);
        return new LocalBinder();
    }

    /**
     * Stop a tunnel
     */
    public void stopTunnel() {
        // Report that the session is stopping
        NotifyDefaults.updateState(Strings.get("", ""), Strings.get("", ""),
                R.string.app_name, ConnectionState.STOPPED);

        // Kill a worker thread, if applicable
        if (workerThread != null) workerThread.interrupt();
        // Each field is nulled after its interrupt, so a later start or stop does not interrupt
        // the same objects again.
        workerThread = null;

        // Interrupt the establish thread
        if (establishThread != null) {
            establishThread.interrupt();
            establishThread = null;
        }

        // Tear down the packet forwarder and DNS proxy
        if (packetForwarder != null && packetForwarder.isAlive()) packetForwarder.interrupt();
        // The forwarder is interrupted before the interface it reads from is closed below.
        packetForwarder = null;

        if (dnsProxy != null && dnsProxy.isAlive()) dnsProxy.interrupt();
        dnsProxy = null;

        // Tear down the interface
        if (tunInterface != null) {
            try {
                // Logs before closing; a failed close is ignored because the interface is being
                // discarded.
                log(Strings.get("", ""));

                tunInterface.close();

            } catch (IOException e) {
                // No need to take more action here
            }
        }

        // Clean up the notification manager
        notificationManager.cancelAll();
        // Nulling the builder makes updateNotification skip its notify call, so the monitor loop
        // cannot re-post the notification cancelled just above.
        notificationBuilder = null;

        // Signal stop to the monitorThread Runnable
        if (monitorThread != null) {
            // The interrupt breaks MonitorLoop's one-second wait, and the loop returns.
            monitorThread.interrupt();
        }

        // stopForeground(true) removes the foreground notification. stopSelf ends the service when
        // no clients are bound, which runs onDestroy and therefore this method a second time; the
        // null checks keep that second pass short.
        stopForeground(true);
        stopSelf();
    }

    /**
     * Runs on monitorThread and performs one refresh per second.
     */
    public class MonitorLoop implements Runnable {

        /**
         * The id is accepted but not stored.
         */
        public MonitorLoop(int id) {}

        @Override
        public void run() {

            // wait requires holding this object's lock. Nothing calls notify on it, so each wait
            // ends by timeout or by interrupt.
            synchronized (this) {
                // The loop runs while the current monitor thread's name differs from the given
                // string. Apart from that check, it ends when an interrupt breaks the wait.
                while (!monitorThread.getName().equals(Strings.get("", ""))) {
                    // Refresh traffic statistics and the notification
                    updateNotification();

                    // Wait one second
                    try {
                        wait(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Returning ends the thread; the stack trace is printed first.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Reads cumulative counters from Strings.getSnapshot, with index 0 as received and index 1 as
     * sent. The change since the previous sample goes to the speed tracker, the raw totals go to
     * NotifyDefaults and HistoryStore, and the notification is refreshed when it is live. Example:
     * if lastTx is 1000 and the snapshot's tx is 1500, addTx receives 500 and lastTx becomes 1500.
     */
    public void updateNotification() {
        // Update traffic statistics and the notification text
        try {
            // Traffic stats
            ArrayList<Long> stats = Strings.getSnapshot();

            long rx = stats.get(0);
            long tx = stats.get(1);

            // The deltas must be taken before recordTraffic overwrites lastRx and lastTx;
            // reversing the order would always add zero.
            trafficStats.addTx(tx - HistoryStore.lastTx);
            trafficStats.addRx(rx - HistoryStore.lastRx);

            NotifyDefaults.updateTraffic(rx, tx);

            recordTraffic(rx, tx);

            // Notify if applicable
            if (notificationBuilder != null && NotifyDefaults.isActive()) {
                long totalTx;
                // Each total is read under the tracker's lock so it is not seen mid-update.
                synchronized (trafficStats) {
                    totalTx = trafficStats.totalTx;
                }
                long totalRx;
                synchronized (trafficStats) {
                    totalRx = trafficStats.totalRx;
                }
                // The text shows the sent total first and the received total second, both
                // formatted by the tracker.
                notificationBuilder.setContentText(
                        String.format(
                                Strings.get("", ""),
                                trafficStats.formatBytes(totalTx, false),
                                trafficStats.formatBytes(totalRx, false)));

                notificationManager.notify(
                        CHANNEL_ID.hashCode(), notificationBuilder.build());
            }

        } catch (Exception e) {
            // Any failure skips only this tick; the loop tries again a second later.
            return;
        }
    }

    /**
     * Destroying the service always tears down the tunnel first.
     */
    @Override
    public void onDestroy() {
        stopTunnel();
        super.onDestroy();
    }

    /**
     * Keeps each history list at a fixed length by dropping the oldest entry and appending the
     * newest; for example, [a, b, c] with d becomes [b, c, d]. lastRx and lastTx are stored before
     * the initialized check, so later deltas work even before the history exists. An empty list
     * makes remove(0) throw, which is caught and printed.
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
}
