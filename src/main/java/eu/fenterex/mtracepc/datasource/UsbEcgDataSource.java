/*
 * Reads ECG packets from a USB serial device and writes commands back to it. start() takes the
 * first driver and port found through the UsbManager in EcgConnectionHolder. It opens the port
 * with the held connection, sets 9600 baud 8N1, starts a SerialInputOutputManager that feeds
 * onNewData, and sends the setup commands. onNewData unescapes bytes into a frame buffer, cuts
 * frames at marker bytes, and queues packets whose CRC matches. Every parsed packet also goes to
 * the inconsistency handler, which reports gaps through reportWrongCase. Open or run errors finish
 * the hosting activity with a cancelled result.
 */
package eu.fenterex.mtracepc.datasource;

import android.app.Activity;
import android.content.Intent;
import android.hardware.usb.UsbDeviceConnection;
import android.util.Log;

import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

import eu.fenterex.mtracepc.Constants;
import eu.fenterex.mtracepc.NewExaminationActivity;
import eu.fenterex.mtracepc.data_model.EcgPack;
import eu.fenterex.mtracepc.data_model.EcgPacketHandler;
import eu.fenterex.mtracepc.data_model.EcgPacketHandlerCallback;
import eu.fenterex.mtracepc.data_model.EcgPacketInconsistencyLoggingHandler;
import eu.fenterex.mtracepc.lost.packets.LostPacketIndication;
import eu.fenterex.mtracepc.tools.FilterProvider;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class UsbEcgDataSource implements ReadWriteSource, SerialInputOutputManager.Listener, EcgPacketHandlerCallback {
    public static final int DATA_BITS = 8;
    public static final int BAUD_RATE = 9600;
    private static final String TAG = "UsbEcgDataSource";

    private final Activity ctx; //context
    private final UsbDeviceConnection connection;
    /**
     * onNewData adds packets from the serial manager's thread, so the queue must tolerate access
     * from other threads.
     */
    private final Queue<EcgPack> ecgPackQueue = new ConcurrentLinkedQueue<>();
    private final EcgPacketHandler ecgPacketHandler = new EcgPacketInconsistencyLoggingHandler(this);
    private final LostPacketIndication lostPacketIndication = new LostPacketIndication();
    private UsbSerialPort port;
    private SerialInputOutputManager usbIoManager;
    /**
     * This is the write index into tmp2 and so the frame length. -1 marks a frame just closed or
     * discarded, and the per-byte increment brings it back to 0. It is capped at tmp2.length + 1,
     * so an over-long frame is detected and dropped at its marker.
     */
    int size = 0;
    byte[] tmp2 = new byte[1024 * 4];

    byte[] stary;
    EcgPack tmp;
    long currentTime;
    long lastTimeSTarted = System.currentTimeMillis();
    /**
     * Number of the last CRC-valid packet, echoed in the periodic keep-alive ACK.
     */
    byte lastPacketNr = 0;
    int bytes;
    /**
     * Set when a chunk ends right after the 0x81 escape byte, so that the first byte of the next
     * chunk is read as the escape code.
     */
    private boolean escapePending = false;

    public UsbEcgDataSource(Activity ctx) {
        this.ctx = ctx;
        // The connection must already be stored in EcgConnectionHolder, because it is read only
        // here.
        connection = EcgConnectionHolder.getUsbEcgConnection();
    }

    @Override
    public void write(byte[] cmd) {
        try {
            // If start found no driver, port is null, and the resulting exception is caught and
            // logged like any other write failure.
            port.write(cmd, 1000);
        } catch (Exception e) {
            Log.w(UsbEcgDataSource.TAG, "Can't write to port" + port, e);
        }
    }

    @Override
    public void start() {
        UsbSerialProber instance = UsbSerialProber.getDefaultProber();
        var availableDrivers = instance
                .findAllDrivers(EcgConnectionHolder.getUsbManager());

        if (availableDrivers.isEmpty()) {
            //No driver available
            return;
        }

        // Only the first driver and its first port are used, even when several are attached.
        var driver = availableDrivers.get(0);
        var port = driver.getPorts().get(0);
        this.port = port;
        try {
            if (!port.isOpen()) {
                this.port.open(connection);
            }

            port.setParameters(BAUD_RATE, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
            Log.i(TAG, "Connection opened, and params are set to: BaudRate=" + BAUD_RATE + ", DataBits=" + DATA_BITS + ", stopBits=1, parity=0");
            reset();

            var filters = FilterProvider.getFilters();
            // The manager is created only once, so repeated start calls reuse the same reader.
            if (usbIoManager == null) {
                usbIoManager = new SerialInputOutputManager(this.port, this);
                usbIoManager.start();
            }

            // The close command and the second reset discard any session state or packets that
            // arrived before the new session. Only then are the keep-alive and filter commands
            // sent.
            sendCloseConnectionCmd();
            reset();

            sendKeepAlive();
            // isoline_user indexes the filters directly, lowpass_user is shifted by 3 and
            // powerline_user by 6. For example, lowpass_user 2 selects filters[5].
            write(filters[NewExaminationActivity.isoline_user]);
            write(filters[NewExaminationActivity.lowpass_user + 3]);
            write(filters[NewExaminationActivity.powerline_user + 6]);

            sendKeepAlive();

        } catch (IOException e) {
            Log.w(UsbEcgDataSource.TAG, "Can't open connection or set parameters port", e);
            finishWithExceptionAndUSBReset(e);
        }
    }

    private void reset() {
        lostPacketIndication.reset();
        ecgPacketHandler.reset();
        getEcgPackets().clear();
    }

    @Override
    public boolean isConnected() {
        return port != null && port.isOpen();
    }

    @Override
    public void showConnectingAlert() {
        // No alert is shown here; this only reruns start().
        start();
    }

    @Override
    public Queue<EcgPack> getEcgPackets() {
        return ecgPackQueue;
    }

    @Override
    public void sendCloseConnectionCmd() {
        try {
            ReadWriteSource.super.sendCloseConnectionCmd();
        } catch (Exception e) {
            Log.w("UsbEcgDataSource", "Failed to send close command to ECG device", e);
        }
    }

    @Override
    public void stop() {
        sendCloseConnectionCmd();
        if (usbIoManager != null) {
            usbIoManager.stop();
        }
        try {
            // Gives the device 100 ms to consume the close command. The port itself is not closed.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Log.w("UsbEcgDataSource", "I got interrupted when waiting for stop command to be consumed by ECG.", e);
        }
    }

    @Override
    public boolean isPacketLost() {
        return lostPacketIndication.isPacketLost();
    }

    @Override
    public void onNewData(byte[] data2) {

        // Trace: after a marker, size becomes -1 and then 0. The bytes A, 0x81, 0x01 store A and
        // then 0x80, leaving size 2. The next marker copies those 2 bytes out as one frame.
        bytes = data2.length;

        for (int i = 0; i < bytes; i++) {
            if (!escapePending && data2[i] == Constants.BEGIN_END_MARKER_BYTE) {
                // Frames of 0 or 1 bytes, and frames that overflowed the 4096-byte buffer, are
                // discarded.
                if (size <= 1 || size > tmp2.length) {
                    size = -1;
                } else {
                    stary = new byte[size];

                    System.arraycopy(tmp2, 0, stary, 0, size);

                    tmp = EcgPack.ofBytes(stary);

                    if (tmp == null) {
                        size = -1;
                    } else {

                        // The CRC7 over the first tmp.size - 1 bytes must equal the packet's
                        // stored crc7. Only matching packets are queued and update lastPacketNr,
                        // but the handler still sees every parsed packet.
                        if (CommonCommands.crc7(stary, tmp.size - 1) == tmp.crc7) {
                            lastPacketNr = tmp.packetNumberByte;
                            getEcgPackets().add(tmp);
                        }

                        ecgPacketHandler.handle(tmp);
                        size = -1;
                    }
                }
            } else if (escapePending || data2[i] == (byte) 0x81) {
                if (!escapePending) {
                    i++;
                }
                escapePending = false;
                if (i >= bytes) {
                    // incomplete escape sequence: finish it with the next chunk
                    escapePending = true;
                    // The break skips the size increment; it happens once the escape completes in
                    // the next chunk.
                    break;
                } else if (data2[i] == (byte) 0x01) {
                    appendToFrame((byte) 0x80);
                } else if (data2[i] == (byte) 0x00) {
                    appendToFrame((byte) 0x81);
                }
            } else {
                appendToFrame(data2[i]);
            }
            if (size <= tmp2.length) {
                size++;
            }
        }
        currentTime = System.currentTimeMillis();
        // The interval is checked once per received chunk, so no ACK goes out while no data
        // arrives.
        if (currentTime - lastTimeSTarted > Constants.TIME_INTERVAL_TO_SEND_ACK) {
            sendKeepAliveACK(lastPacketNr);
            lastTimeSTarted = System.currentTimeMillis();
        }
    }

    private void appendToFrame(byte value) {
        // Writes are ignored at -1 and beyond the buffer, while size keeps counting up to its cap.
        if (size >= 0 && size < tmp2.length) {
            tmp2[size] = value;
        }
    }

    @Override
    public void onRunError(Exception ex) {
        Log.e(TAG, "Some serious connectivity issue", ex);
        finishWithExceptionAndUSBReset(ex);
    }

    private void finishWithExceptionAndUSBReset(Exception ex) {
        // Hands back the exception message and a "resetUBSInterface" flag with RESULT_CANCELED,
        // then finishes the activity.
        final Intent returnVal = new Intent();
        returnVal.putExtra("exception", ex.getMessage());
        returnVal.putExtra("resetUBSInterface", true);
        ctx.setResult(Activity.RESULT_CANCELED, returnVal);
        ctx.finish();
    }

    @Override
    public void reportWrongCase(int count) {
        Log.e(TAG, "Missing packets : " + count);
        lostPacketIndication.packetLost(count);
    }
}
