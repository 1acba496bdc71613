package tunnel;

import android.net.VpnService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import udp.UdpEventSource;

/**
 * Stand-in for the VPN engine's DNS proxy: relays each DNS datagram that reaches the local
 * address and port to the servers in turn, over a socket the service keeps out of the tunnel,
 * and sends the first answer back.
 */
public class DnsProxy extends Thread {

    public final VpnService service;
    public final String[] servers;
    public final int serverPort;
    public final String localAddress;
    public final int localPort;
    public UdpEventSource.UdpEventListener listener;

    public DnsProxy(VpnService service, String[] servers, int serverPort, String localAddress, int localPort) {
        this.service = service;
        this.servers = servers;
        this.serverPort = serverPort;
        this.localAddress = localAddress;
        this.localPort = localPort;
    }

    @Override
    public void run() {
        try (DatagramSocket local = new DatagramSocket(new InetSocketAddress(localAddress, localPort));
             DatagramSocket upstream = new DatagramSocket()) {
            service.protect(upstream);
            upstream.setSoTimeout(5000);
            byte[] buffer = new byte[1500];
            while (!isInterrupted()) {
                DatagramPacket query = new DatagramPacket(buffer, buffer.length);
                local.receive(query);
                for (String server : servers) {
                    try {
                        upstream.send(new DatagramPacket(query.getData(), query.getLength(),
                                InetAddress.getByName(server), serverPort));
                        DatagramPacket answer = new DatagramPacket(new byte[1500], 1500);
                        upstream.receive(answer);
                        local.send(new DatagramPacket(answer.getData(), answer.getLength(), query.getSocketAddress()));
                        break;
                    } catch (IOException noAnswer) {
                        // ask the next server
                    }
                }
            }
        } catch (IOException ignored) {
            // the local address could not be bound or the socket was closed
        }
    }
}
