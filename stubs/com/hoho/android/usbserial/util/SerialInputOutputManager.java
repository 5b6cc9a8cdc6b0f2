package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialPort;

import java.util.Arrays;

/**
 * Stands in for usb-serial-for-android's SerialInputOutputManager (not served by any registry here): a
 * thread that reads the port and hands each chunk to its listener, and reports a read error to it unless
 * stop() was called first.
 */
public class SerialInputOutputManager implements Runnable {

    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    private final UsbSerialPort mSerialPort;
    private final Listener mListener;
    private volatile Thread mThread;

    public SerialInputOutputManager(UsbSerialPort serialPort, Listener listener) {
        mSerialPort = serialPort;
        mListener = listener;
    }

    public void start() {
        if (mThread != null) {
            throw new IllegalStateException("already started");
        }
        mThread = new Thread(this, "SerialInputOutputManager");
        mThread.start();
    }

    /** Ends the reading thread; a read that is waiting for data is interrupted. */
    public void stop() {
        Thread thread = mThread;
        mThread = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            while (mThread == Thread.currentThread()) {
                int len = mSerialPort.read(buffer, 0);
                if (len > 0) {
                    mListener.onNewData(Arrays.copyOf(buffer, len));
                }
            }
        } catch (Exception e) {
            if (mThread == Thread.currentThread()) {
                mThread = null;
                mListener.onRunError(e);
            }
        }
    }
}
