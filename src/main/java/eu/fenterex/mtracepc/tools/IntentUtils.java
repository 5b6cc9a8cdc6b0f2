package eu.fenterex.mtracepc.tools;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.os.Build;

import eu.fenterex.mtracepc.datasource.EcgUsbConnectionManager;

public class IntentUtils {

    /**
     * Registers the receiver for USB attach and detach and for the app's own USB permission answer.
     * From API 33 the receiver is not exported: those broadcasts come from the system or from the
     * app's own PendingIntent.
     */
    public static void registerUsbBroadcastFilters(BroadcastReceiver receiver, Activity activity) {
        IntentFilter filter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(EcgUsbConnectionManager.ACTION_CUSTOM_USB_PERMISSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }
}
