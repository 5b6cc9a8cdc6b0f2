/*
 * Holds the USB manager, device and open connection in static fields so that different components
 * can share them. UsbEcgDataSource reads the connection once in its constructor and the manager in
 * start(), so both must be set before then. reset() drops all three references at once.
 */
package eu.fenterex.mtracepc.datasource;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

public class EcgConnectionHolder {
    private static UsbManager usbManager;
    private static UsbDeviceConnection usbEcgConnection;
    private static UsbDevice device;

    public static void setDevice(UsbDevice devicePassed){
        device = devicePassed;
    }
    public static UsbDevice getDevice(){
        return device;
    }

    public static void setConnection(UsbDeviceConnection connection){
        usbEcgConnection = connection;
    }

    public static UsbDeviceConnection getUsbEcgConnection(){
        return usbEcgConnection;
    }

    public static UsbManager getUsbManager() {
        return usbManager;
    }

    public static void setUsbManager(UsbManager usbManager) {
        EcgConnectionHolder.usbManager = usbManager;
    }

    public static void reset() {
        usbManager = null;
        usbEcgConnection = null;
        device = null;
    }
}
