package core;

/**
 * Stand-in for the VPN engine's connection states. Ordinal 0 is CONNECTED and 9 STOPPED, the
 * ordinals the app switches on.
 */
public enum ConnectionState {
    CONNECTED,
    STARTING,
    WAITING,
    AUTHENTICATING,
    GETTING_CONFIG,
    ASSIGNING_IP,
    ADDING_ROUTES,
    RECONNECTING,
    DISCONNECTING,
    STOPPED
}
