/*
 * Listens for UDP state events while holding, in a final field, the UDP service it was given.
 */
package app.shutdown;

import master.ds.app.service.UDPService;

import udp.UdpStateSource;

public class UdpServiceBinder implements UdpStateSource.UdpStateListener {
    public final UDPService udpService;
    public UdpServiceBinder(UDPService svc) { this.udpService = svc; }
}
