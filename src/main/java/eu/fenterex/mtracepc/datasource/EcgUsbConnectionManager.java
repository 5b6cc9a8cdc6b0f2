/*
 * Holds the intent action names for a USB device being attached and for the custom permission
 * broadcast.
 */
package eu.fenterex.mtracepc.datasource;

public class EcgUsbConnectionManager {
    public static final String ACTION_USB_DEVICE_ATTACHED = "android.hardware.usb.action.USB_DEVICE_ATTACHED";
    public static final String ACTION_CUSTOM_USB_PERMISSION = "mtracepc.USB_DEVICE_ATTACHED";
}
