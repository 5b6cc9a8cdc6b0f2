package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

/**
 * Stands in for usb-serial-for-android's UsbSerialDriver (not served by any registry here): the serial driver
 * found for one attached device, and its ports.
 */
public interface UsbSerialDriver {
    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
