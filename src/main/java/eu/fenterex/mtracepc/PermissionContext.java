package eu.fenterex.mtracepc;

/**
 * Keep information about granted permissions.
 */
public class PermissionContext {
    /**
     * This is set to true when user grants read and write access to external storage
     */
    public static boolean externalStoragePermissionsGranted = false;
}
