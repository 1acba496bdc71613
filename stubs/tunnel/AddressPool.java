package tunnel;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/** Stand-in for the VPN engine's address pool: a free subnet for the tunnel and free local ports */
public class AddressPool {

    public static class TunAddress {
        public final String address;
        public final int prefix;
        public final String network;
        public final String gateway;

        public TunAddress(String address, int prefix, String network, String gateway) {
            this.address = address;
            this.prefix = prefix;
            this.network = network;
            this.gateway = gateway;
        }
    }

    /** The first 172.19.N.0/30 that no interface of this device is on */
    public static TunAddress allocate() throws SocketException {
        for (int n = 0; n < 256; n++) {
            String subnet = "172.19." + n + ".";
            if (!inUse(subnet)) return new TunAddress(subnet + "1", 30, subnet + "0", subnet + "2");
        }
        throw new SocketException("no free tunnel subnet");
    }

    static boolean inUse(String subnet) throws SocketException {
        for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(nic.getInetAddresses())) {
                if (address.getHostAddress().startsWith(subnet)) return true;
            }
        }
        return false;
    }

    /** The first local UDP port from start on that can be bound, or -1 after the given tries */
    public static int pickPort(int start, int tries) {
        for (int port = start; port < start + tries; port++) {
            try (DatagramSocket socket = new DatagramSocket(port)) {
                return port;
            } catch (SocketException inUse) {
                // try the next one
            }
        }
        return -1;
    }
}
