package tunnel;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import udp.UdpStateSource;

/**
 * Plain stand-in for the VPN engine's packet forwarder on the tun device, which is native code
 * not part of this source: it holds its arguments and runs until it is interrupted.
 */
public class PacketForwarder extends Thread {

    public final VpnService service;
    public final ParcelFileDescriptor tun;
    public final int mtu;
    public final String gateway;
    public final String netmask;
    public final String socksServer;
    public final String udpGateway;
    public final String dnsServer;
    public final boolean forwardUdp;
    public UdpStateSource.UdpStateListener listener;

    public PacketForwarder(VpnService service, ParcelFileDescriptor tun, int mtu, String gateway, String netmask,
                           String socksServer, String udpGateway, String dnsServer, boolean forwardUdp) {
        this.service = service;
        this.tun = tun;
        this.mtu = mtu;
        this.gateway = gateway;
        this.netmask = netmask;
        this.socksServer = socksServer;
        this.udpGateway = udpGateway;
        this.dnsServer = dnsServer;
        this.forwardUdp = forwardUdp;
    }

    @Override
    public void run() {
        synchronized (this) {
            try {
                while (true) wait();
            } catch (InterruptedException stopped) {
                // the service stops the tunnel
            }
        }
    }
}
