/*
 * Robolectric tests that one monitor tick feeds traffic totals to the speed tracker, HistoryStore
 * and the traffic listeners, and that a new start command ends the earlier monitor thread (and
 * UDPService's forwarder) while destroy ends the current one. They also check which intents get
 * UDPService's LocalBinder, and how VPNService's status text and static connected flag follow the
 * connection state. Static state is shared between tests, so counters are compared as differences.
 */
package master.ds.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.VpnService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.ArrayList;
import java.util.List;

import app.prefs.HistoryStore;
import app.prefs.TrafficMonitor;
import core.ConnectionState;
import core.NotifyDefaults;
import tunnel.PacketForwarder;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /** The notification service's name is hidden (empty) here, so the services get none of their own */
    private static NotificationManager notificationManager() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    @Before
    public void forgetEarlierServices() {
        // BaseVpnService.onCreate adds every created service to this static list, and only
        // onDestroy removes it. Services a test never destroys would otherwise still get later
        // tests' state changes through NotifyDefaults.updateState.
        NotifyDefaults.services.clear();
    }

    @Test
    public void udpMonitorRecordsTotalsHistoryAndTrafficDiffs() {
        // The service is only created, not started, so the test drives each tick itself through
        // updateNotification.
        UDPService service = Robolectric.buildService(UDPService.class).create().get();
        HistoryStore.initHistory();
        List<long[]> updates = new ArrayList<>();
        // NotifyDefaults.updateTraffic takes the diffs against its static lastRx and lastTx, which
        // earlier tests may have left set. So only the second update, whose base is the first
        // tick, is checked exactly.
        NotifyDefaults.addListener((rx, tx, rxDiff, txDiff) -> updates.add(new long[] {rx, tx, rxDiff, txDiff}));
        TrafficMonitor.SpeedTracker tracker = TrafficMonitor.getInstance().tracker;

        // ShadowTrafficStats fixes the device totals that TrafficStats reports: 6000 then 9000
        // received and 1200 then 2400 sent give diffs of 3000 and 1200.
        ShadowTrafficStats.setTotalRxBytes(6000);
        ShadowTrafficStats.setTotalTxBytes(1200);
        service.updateNotification();
        // The tracker is a shared singleton, so its totals are read between the ticks and the
        // asserts check only what the second tick added.
        long totalTx = tracker.totalTx, totalRx = tracker.totalRx;
        ShadowTrafficStats.setTotalRxBytes(9000);
        ShadowTrafficStats.setTotalTxBytes(2400);
        service.updateNotification();

        // the monitor adds the bytes sent and received since its last tick
        assertEquals(1200, tracker.totalTx - totalTx);
        assertEquals(3000, tracker.totalRx - totalRx);
        assertEquals(9000, HistoryStore.lastRx);
        assertEquals(2400, HistoryStore.lastTx);
        assertEquals(HistoryStore.WINDOW, HistoryStore.rxHistory.size());
        // The history keeps WINDOW entries, so its last three are the value from before the two
        // ticks, expected 0 after initHistory, then each tick's total.
        assertEquals(List.of(0L, 6000L, 9000L), HistoryStore.rxHistory.subList(HistoryStore.WINDOW - 3, HistoryStore.WINDOW));
        assertEquals(List.of(0L, 1200L, 2400L), HistoryStore.txHistory.subList(HistoryStore.WINDOW - 3, HistoryStore.WINDOW));
        assertEquals(2, updates.size());
        assertEquals(List.of(9000L, 2400L, 3000L, 1200L),
                List.of(updates.get(1)[0], updates.get(1)[1], updates.get(1)[2], updates.get(1)[3]));
    }

    @Test
    public void udpRestartEndsTheEarlierMonitorAndTunnelAndTheSystemBindsTheVpnService() throws Exception {
        ServiceController<UDPService> controller = Robolectric.buildService(UDPService.class, new Intent()).create();
        UDPService service = controller.get();
        service.notificationManager = notificationManager();
        // The monitor thread is read at once, so it must exist when startCommand returns.
        controller.startCommand(0, 1);
        Thread monitor = service.monitorThread;
        // the tunnel's addresses are hidden here, so the forwarder of an established tunnel is set by hand
        PacketForwarder forwarder = new PacketForwarder(service, null, 1500, "", "", "", null, "", true);
        // PacketForwarder.run waits until it is interrupted, so it can only end if the service
        // interrupts it.
        forwarder.start();
        service.packetForwarder = forwarder;

        controller.startCommand(0, 2);
        // A bounded join lets a thread that never stops fail the assert instead of hanging the
        // test.
        monitor.join(5000);
        assertFalse(monitor.isAlive());
        forwarder.join(5000);
        assertFalse(forwarder.isAlive());
        // An intent with the VPN service action, as the system binds with, must not get the
        // LocalBinder, which goes to every other intent.
        assertFalse(service.onBind(new Intent(VpnService.SERVICE_INTERFACE)) instanceof UDPService.LocalBinder);
        assertTrue(service.onBind(new Intent()) instanceof UDPService.LocalBinder);

        monitor = service.monitorThread;
        controller.destroy();
        monitor.join(5000);
        assertFalse(monitor.isAlive());
    }

    @Test
    public void vpnMonitorEndsOnANewStartAndOnStop() throws Exception {
        ServiceController<VPNService> controller = Robolectric.buildService(VPNService.class, new Intent()).create();
        VPNService service = controller.get();
        service.notificationManager = notificationManager();
        controller.startCommand(0, 1);
        Thread monitor = service.monitorThread;

        controller.startCommand(0, 2);
        monitor.join(5000);
        assertFalse(monitor.isAlive());

        monitor = service.monitorThread;
        controller.destroy();
        monitor.join(5000);
        assertFalse(monitor.isAlive());
    }

    @Test
    public void vpnStatusTextFollowsTheConnectionState() {
        VPNService service = Robolectric.buildService(VPNService.class).create().get();
        assertEquals("Connected", service.statusText(ConnectionState.CONNECTED));
        assertTrue(VPNService.connected);
        assertEquals("Disconnected", service.statusText(ConnectionState.STOPPED));
        assertFalse(VPNService.connected);
        // Setting CONNECTED again first shows that STARTING, not only STOPPED, clears the flag.
        service.statusText(ConnectionState.CONNECTED);
        assertEquals("Connecting…", service.statusText(ConnectionState.STARTING));
        assertFalse(VPNService.connected);
    }
}
