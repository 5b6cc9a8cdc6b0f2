package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

/**
 * Stands in for usb-serial-for-android's UsbSerialPort (not served by any registry here): one serial port of
 * an attached USB device, with the members this app and SerialInputOutputManager call.
 */
public interface UsbSerialPort {
    int DATABITS_8 = 8;
    int STOPBITS_1 = 1;
    int PARITY_NONE = 0;

    boolean isOpen();

    /** Claims the port's interfaces on a connection the caller opened with UsbManager.openDevice. */
    void open(UsbDeviceConnection connection) throws IOException;

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    /** Writes all bytes, failing after timeout milliseconds. */
    void write(byte[] src, int timeout) throws IOException;

    /** Blocks until bytes arrive; returns how many were put at the start of dest. */
    int read(byte[] dest, int timeout) throws IOException;
}
