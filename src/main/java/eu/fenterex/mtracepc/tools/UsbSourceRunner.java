package eu.fenterex.mtracepc.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.hoho.android.usbserial.driver.CommonUsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import eu.fenterex.mtracepc.datasource.EcgConnectionHolder;

import java.util.List;

public class UsbSourceRunner {

    public static final int CUSTOM_REQUEST_USB_PERMISSION = 1234;

    /**
     * Uses only the first detected serial driver. With no device it shows the given alert; without
     * USB permission it requests it and returns, so the connected task runs only on a later call.
     */
    public static void handleUSBModeCase(Activity activity, Runnable onConnectedTask, AlertDialog noDevicesConnectedAlert) {
        // Turns on the serial library's debug output for every port.
        CommonUsbSerialPort.DEBUG = true;

        // Find all available drivers from attached devices.
        UsbManager manager = (UsbManager) activity.getSystemService(Context.USB_SERVICE);
        List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(manager);
        if (availableDrivers.isEmpty()) {
            noDevicesConnectedAlert.show();
            return;
        }

        // Open a connection to the first available driver. Typically, there will be only one device.
        Log.i("ELA", "Drivers: " + availableDrivers);
        UsbSerialDriver driver = availableDrivers.get(0);
        Log.i("ELA", "Ports: " + driver.getPorts());

        // check for existing USB devices, if permission not granted for connection, show dialog to grant permission.
        UsbDeviceConnection connection = manager.openDevice(driver.getDevice());
        if (connection == null) {
            // The broadcast is immutable, so the system cannot add data to it; the receiver must
            // find the device through the holder set below.
            PendingIntent permissionIntent = PendingIntent.getBroadcast(activity, CUSTOM_REQUEST_USB_PERMISSION,
                    new Intent("mtracepc.USB_DEVICE_ATTACHED"),
                    PendingIntent.FLAG_IMMUTABLE
            );
            UsbDevice ecgDevice = driver.getDevice();
            // The device is stored before the permission request so the broadcast handler can open
            // it once access is granted.
            EcgConnectionHolder.setDevice(ecgDevice);

            manager.requestPermission(ecgDevice, permissionIntent); // show dialog asking for permissions to connect to USB device
            return;
        }
        // Manager and connection are stored before the task runs so the task can use them at once.
        EcgConnectionHolder.setUsbManager(manager);
        EcgConnectionHolder.setConnection(connection);

        onConnectedTask.run();
    }
}
