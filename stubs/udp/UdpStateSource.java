package udp;

/** Stand-in for the packet forwarder's state source; nothing calls its listener */
public interface UdpStateSource {
    interface UdpStateListener {}
}
