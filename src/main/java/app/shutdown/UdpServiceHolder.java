/*
 * Listens for UDP events while holding, in a final field, the UDP service it was given.
 */
package app.shutdown;

import master.ds.app.service.UDPService;

import udp.UdpEventSource;

public class UdpServiceHolder implements UdpEventSource.UdpEventListener {
    public final UDPService udpService;
    public UdpServiceHolder(UDPService udpService) { this.udpService = udpService; }
}
