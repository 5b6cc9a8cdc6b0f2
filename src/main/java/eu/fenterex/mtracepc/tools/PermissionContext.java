package eu.fenterex.mtracepc.tools;

public class PermissionContext {
    /**
     * Static flag, false until some code sets it.
     */
    public static boolean BLUETOOTH_CONNECT_AND_SCAN_GRANTED = false;
}
