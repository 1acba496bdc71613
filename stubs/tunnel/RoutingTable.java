package tunnel;

import core.AddressPrefix;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the VPN engine's route table: routes into the tunnel (included) and out of it
 * (excluded), and the prefixes that cover the included ranges less the excluded ones.
 */
public class RoutingTable {

    public final List<Route> routes = new ArrayList<>();

    public List<Route> getRoutes(boolean included) {
        List<Route> result = new ArrayList<>();
        for (Route route : routes) {
            if (route.included == included) result.add(route);
        }
        return result;
    }

    public List<Route> computeRoutes() {
        List<Route> result = getRoutes(true);
        for (Route excluded : getRoutes(false)) {
            List<Route> next = new ArrayList<>();
            for (Route route : result) {
                if (excluded.contains(route)) continue;
                if (!route.contains(excluded)) {
                    next.add(route);
                    continue;
                }
                // halve the route down to the excluded one, keeping each half that lies outside it
                Route part = route;
                while (part.prefixLength < excluded.prefixLength) {
                    Route low = new Route(part.network, part.prefixLength + 1, true);
                    Route high = new Route(part.network | 1L << (31 - part.prefixLength), part.prefixLength + 1, true);
                    if (low.contains(excluded)) {
                        next.add(high);
                        part = low;
                    } else {
                        next.add(low);
                        part = high;
                    }
                }
            }
            result = next;
        }
        return result;
    }

    public static class Route {

        public final long network;
        public final int prefixLength;
        public final boolean included;

        public Route(AddressPrefix prefix, boolean included) {
            this(prefix.address, prefix.length, included);
        }

        Route(long address, int prefixLength, boolean included) {
            this.network = address & mask(prefixLength);
            this.prefixLength = prefixLength;
            this.included = included;
        }

        static long mask(int length) {
            return length == 0 ? 0 : 0xFFFFFFFFL << (32 - length) & 0xFFFFFFFFL;
        }

        public String getAddress() {
            return (network >> 24 & 255) + "." + (network >> 16 & 255) + "." + (network >> 8 & 255) + "." + (network & 255);
        }

        public boolean contains(Route other) {
            return other.prefixLength >= prefixLength && (other.network & mask(prefixLength)) == network;
        }

        @Override
        public String toString() {
            return getAddress() + "/" + prefixLength;
        }
    }
}
