package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Stands in for usb-serial-for-android's CommonUsbSerialPort (not served by any registry here): the port
 * work shared by the drivers, done through the framework's UsbDeviceConnection: bulk writes on the OUT
 * endpoint and reads through a UsbRequest queued on the IN endpoint.
 */
public abstract class CommonUsbSerialPort implements UsbSerialPort {
    private static final String TAG = "CommonUsbSerialPort";
    public static boolean DEBUG = false;

    protected final UsbDevice mDevice;
    protected UsbDeviceConnection mConnection;
    protected UsbEndpoint mReadEndpoint;
    protected UsbEndpoint mWriteEndpoint;
    private UsbRequest mReadRequest;

    protected CommonUsbSerialPort(UsbDevice device) {
        mDevice = device;
    }

    /** Claims the interfaces and sets mReadEndpoint and mWriteEndpoint. */
    protected abstract void openInt(UsbDeviceConnection connection) throws IOException;

    @Override
    public boolean isOpen() {
        return mConnection != null;
    }

    @Override
    public void open(UsbDeviceConnection connection) throws IOException {
        if (connection == null) {
            throw new IOException("No connection to open the port on");
        }
        if (mConnection != null) {
            throw new IOException("Already open");
        }
        openInt(connection);
        mReadRequest = new UsbRequest();
        if (!mReadRequest.initialize(connection, mReadEndpoint)) {
            throw new IOException("Can't initialize the read request");
        }
        mConnection = connection;
    }

    protected static void claim(UsbDeviceConnection connection, UsbInterface usbInterface) throws IOException {
        if (!connection.claimInterface(usbInterface, true)) {
            throw new IOException("Could not claim interface " + usbInterface.getId());
        }
    }

    @Override
    public int read(byte[] dest, int timeout) throws IOException {
        if (mConnection == null) {
            throw new IOException("Port not open");
        }
        // A bulk IN transfer of one packet at most.
        ByteBuffer buf = ByteBuffer.wrap(dest, 0, Math.min(dest.length, mReadEndpoint.getMaxPacketSize()));
        if (!mReadRequest.queue(buf)) {
            throw new IOException("Queueing USB request failed");
        }
        if (mConnection.requestWait() == null) {
            throw new IOException("Waiting for USB request failed");
        }
        return buf.position();
    }

    @Override
    public void write(byte[] src, int timeout) throws IOException {
        if (mConnection == null) {
            throw new IOException("Port not open");
        }
        if (DEBUG) {
            Log.d(TAG, "write " + Arrays.toString(src));
        }
        if (mConnection.bulkTransfer(mWriteEndpoint, src, src.length, timeout) != src.length) {
            throw new IOException("Error writing " + src.length + " bytes");
        }
    }
}
