package master.ds.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.ArrayList;
import java.util.List;

import app.prefs.HistoryStore;
import app.prefs.TrafficMonitor;
import core.ConnectionState;
import core.NotifyDefaults;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Test
    public void udpMonitorRecordsTotalsHistoryAndTrafficDiffs() {
        UDPService service = Robolectric.buildService(UDPService.class).create().get();
        HistoryStore.initHistory();
        List<long[]> updates = new ArrayList<>();
        NotifyDefaults.addListener((rx, tx, rxDiff, txDiff) -> updates.add(new long[] {rx, tx, rxDiff, txDiff}));
        TrafficMonitor.SpeedTracker tracker = TrafficMonitor.getInstance().tracker;

        ShadowTrafficStats.setTotalRxBytes(6000);
        ShadowTrafficStats.setTotalTxBytes(1200);
        service.updateNotification();
        long totalTx = tracker.totalTx, totalRx = tracker.totalRx;
        ShadowTrafficStats.setTotalRxBytes(9000);
        ShadowTrafficStats.setTotalTxBytes(2400);
        service.updateNotification();

        // the monitor adds a fifth of the received bytes to tx and a twelfth of the sent to rx
        assertEquals(1800, tracker.totalTx - totalTx);
        assertEquals(200, tracker.totalRx - totalRx);
        assertEquals(9000, HistoryStore.lastRx);
        assertEquals(2400, HistoryStore.lastTx);
        assertEquals(HistoryStore.WINDOW, HistoryStore.rxHistory.size());
        assertEquals(List.of(0L, 6000L, 9000L), HistoryStore.rxHistory.subList(HistoryStore.WINDOW - 3, HistoryStore.WINDOW));
        assertEquals(List.of(0L, 1200L, 2400L), HistoryStore.txHistory.subList(HistoryStore.WINDOW - 3, HistoryStore.WINDOW));
        assertEquals(2, updates.size());
        assertEquals(List.of(9000L, 2400L, 3000L, 1200L),
                List.of(updates.get(1)[0], updates.get(1)[1], updates.get(1)[2], updates.get(1)[3]));
    }

    @Test
    public void vpnStatusTextFollowsTheConnectionState() {
        VPNService service = Robolectric.buildService(VPNService.class).create().get();
        assertEquals("Connected", service.statusText(ConnectionState.CONNECTED));
        assertTrue(VPNService.connected);
        assertEquals("Disconnected", service.statusText(ConnectionState.STOPPED));
        assertFalse(VPNService.connected);
        service.statusText(ConnectionState.CONNECTED);
        assertEquals("Connecting…", service.statusText(ConnectionState.STARTING));
        assertFalse(VPNService.connected);
    }
}
