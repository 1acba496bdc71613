package udp;

/** Stand-in for the DNS proxy's event source; nothing calls its listener */
public interface UdpEventSource {
    interface UdpEventListener {}
}
