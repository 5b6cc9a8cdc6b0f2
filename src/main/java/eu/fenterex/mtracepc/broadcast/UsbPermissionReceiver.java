/*
 * Handles USB broadcasts in a fixed order. An attach event stores the device in
 * EcgConnectionHolder and asks for permission, naming the private "mtracepc.USB_DEVICE_ATTACHED"
 * action as the reply broadcast. When that reply arrives, the stored device is opened, and the
 * connection and manager are stored. A detach event resets the holder. After a successful open,
 * the given action runs on the activity's UI thread.
 */
package eu.fenterex.mtracepc.broadcast;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import eu.fenterex.mtracepc.datasource.EcgConnectionHolder;
import eu.fenterex.mtracepc.tools.UsbSourceRunner;

public class UsbPermissionReceiver extends BroadcastReceiver {

    private final Activity source;
    private final Runnable actionToExecute;

    public UsbPermissionReceiver(Activity source, Runnable actionToExecute) {
        this.source = source;
        this.actionToExecute = actionToExecute;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
            // Locks on this receiver instance, so it orders these holder updates only among
            // broadcasts delivered to the same receiver.
            synchronized (this) {
                EcgConnectionHolder.reset();
            }
        } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            synchronized (this) {
                UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                EcgConnectionHolder.setDevice(device);

                // The reply comes back to this receiver under the private action only if this
                // receiver is registered for that action.
                usbManager.requestPermission(
                        device, PendingIntent.getBroadcast(context,
                                UsbSourceRunner.CUSTOM_REQUEST_USB_PERMISSION,
                                new Intent("mtracepc.USB_DEVICE_ATTACHED"),
                                PendingIntent.FLAG_IMMUTABLE));
            }
        } else if ("mtracepc.USB_DEVICE_ATTACHED".equals(action)) {
            synchronized (this) {
                UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                // Depends on the device stored by the earlier attach event; the reply broadcast
                // carries no device of its own here.
                UsbDeviceConnection deviceConnection = usbManager.openDevice(EcgConnectionHolder.getDevice());
                // openDevice gives null when the device can't be opened, for example without
                // permission, so nothing is stored and the action is not run.
                if (deviceConnection == null) {
                    return;
                }
                EcgConnectionHolder.setConnection(deviceConnection);
                EcgConnectionHolder.setUsbManager(usbManager);

                // Either constructor argument may be null; the connection is still stored, and
                // only the callback is skipped.
                if (source != null && actionToExecute != null) {
                    source.runOnUiThread(actionToExecute);
                }
            }
        }
    }
}
