package eu.fenterex.mtracepc.api.v2;

/**
 * Enum with bluetooth connection states.
 */
public enum ConnectionState {
    /**
     * Initial state.
     */
    INITIAL,
    /**
     * Bluetooth device is connected.
     */
    CONNECTED,
    /**
     * Bluetooth device is not connected.
     */
    DISCONNECTED,
    /**
     * Bluetooth device is connecting right now. Waiting for connection.
     */
    CONNECTING
}
