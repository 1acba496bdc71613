package core;

/** Stand-in for the VPN engine's IPv4 address prefix: an address and its prefix length */
public class AddressPrefix {

    /** The address as a 32-bit number */
    public final long address;
    public final int length;
    public final int family;

    public AddressPrefix(String ip, int length, int family) {
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4 || length < 0 || length > 32) {
            throw new IllegalArgumentException("not an IPv4 prefix: " + ip + "/" + length);
        }
        long value = 0;
        for (String part : parts) {
            int octet;
            try {
                octet = Integer.parseInt(part);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("not an IPv4 address: " + ip);
            }
            if (octet < 0 || octet > 255) throw new IllegalArgumentException("not an IPv4 address: " + ip);
            value = value << 8 | octet;
        }
        this.address = value;
        this.length = length;
        this.family = family;
    }
}
