package eu.fenterex.mtracepc.api.v2;

/**
 * Enum with errors which can appear.
 */
public enum Error {
    /**
     * Bluetooth is not enabled.
     */
    BT_NOT_ENABLED,
    /**
     * Bluetooth Ecg device is not enabled.
     */
    ECG_DEVICE_NOT_ENABLED

}
