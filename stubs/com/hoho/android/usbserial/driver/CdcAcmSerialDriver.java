package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for usb-serial-for-android's CdcAcmSerialDriver (not served by any registry here): a USB CDC ACM
 * serial device, i.e. a communication interface and a CDC data interface with one bulk IN and one bulk OUT
 * endpoint. Line parameters go out as the class request SET_LINE_CODING.
 */
public class CdcAcmSerialDriver implements UsbSerialDriver {
    private static final int USB_RT_ACM = UsbConstants.USB_TYPE_CLASS | 0x01;
    private static final int SET_LINE_CODING = 0x20;

    private final UsbDevice mDevice;
    private final UsbSerialPort mPort;

    public CdcAcmSerialDriver(UsbDevice device) {
        mDevice = device;
        mPort = new CdcAcmSerialPort(device);
    }

    /** True if the device has a CDC data interface. */
    public static boolean probe(UsbDevice device) {
        return dataInterface(device) != null;
    }

    private static UsbInterface dataInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_CDC_DATA) {
                return device.getInterface(i);
            }
        }
        return null;
    }

    @Override
    public UsbDevice getDevice() {
        return mDevice;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(mPort);
    }

    public class CdcAcmSerialPort extends CommonUsbSerialPort {
        private UsbInterface mControlInterface;

        CdcAcmSerialPort(UsbDevice device) {
            super(device);
        }

        @Override
        protected void openInt(UsbDeviceConnection connection) throws IOException {
            UsbInterface data = dataInterface(mDevice);
            for (int i = 0; i < mDevice.getInterfaceCount(); i++) {
                if (mDevice.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                    mControlInterface = mDevice.getInterface(i);
                    claim(connection, mControlInterface);
                }
            }
            claim(connection, data);
            for (int i = 0; i < data.getEndpointCount(); i++) {
                UsbEndpoint ep = data.getEndpoint(i);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                        mReadEndpoint = ep;
                    } else {
                        mWriteEndpoint = ep;
                    }
                }
            }
            if (mReadEndpoint == null || mWriteEndpoint == null) {
                throw new IOException("No bulk endpoints on the data interface");
            }
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            // Line coding: baud rate (4 bytes little-endian), stop bits (0 = 1), parity (0 = none), data bits.
            byte[] coding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                    (byte) (stopBits == STOPBITS_1 ? 0 : 2), (byte) parity, (byte) dataBits};
            int index = mControlInterface == null ? 0 : mControlInterface.getId();
            if (mConnection.controlTransfer(USB_RT_ACM, SET_LINE_CODING, 0, index, coding, coding.length, 5000) < 0) {
                throw new IOException("SET_LINE_CODING failed");
            }
        }
    }
}
