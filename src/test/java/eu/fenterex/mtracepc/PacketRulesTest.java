/*
 * Builds device frames by hand and feeds one byte stream to the USB reader and to the Bluetooth
 * ConnectedThread, which must turn it into the same packet queue. frame() and ecg() make the
 * frames, describe() drains a source's queue into short strings, and feed() runs a ConnectedThread
 * on a Robolectric socket filled by a writer thread. The commands the app sends are checked for
 * the same CRC.
 */
package eu.fenterex.mtracepc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;

import eu.fenterex.mtracepc.data_model.EcgPack;
import eu.fenterex.mtracepc.datasource.CommonCommands;
import eu.fenterex.mtracepc.datasource.ReadWriteSource;
import eu.fenterex.mtracepc.datasource.UsbEcgDataSource;
import eu.fenterex.mtracepc.lost.packets.LostPacketIndication;
import eu.fenterex.mtracepc.tools.FilterProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The device's frames as both readers (Bluetooth's ConnectedThread, USB's onNewData) take them apart. */
@RunWith(RobolectricTestRunner.class)
public class PacketRulesTest {
    // samples of lead I..V6, holding both bytes that are stuffed
    private static final int[] SAMPLES = {0x80, 0x81, 0x81, 0x80, 0x10, 0x27, 0xF0, 0xD8, 0, 0, 1, 0, 0xFF, 0xFF, 0x34, 0x12};

    /** A frame as the device sends it: CRC-7 appended, 0x80 and 0x81 stuffed, a 0x80 at each end. */
    static byte[] frame(int... content) {
        // The CRC is taken over the content only and stored after it, before any stuffing.
        byte[] raw = new byte[content.length + 1];
        for (int i = 0; i < content.length; i++) {
            raw[i] = (byte) content[i];
        }
        raw[content.length] = (byte) CommonCommands.crc7(raw, content.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x80);
        for (byte b : raw) {
            // 0x80 becomes 0x81 0x01 and 0x81 becomes 0x81 0x00, so 0x80 appears only at the
            // frame's two ends.
            if (b == (byte) 0x80 || b == (byte) 0x81) {
                out.write(0x81);
                out.write(b == (byte) 0x80 ? 1 : 0);
            } else {
                out.write(b);
            }
        }
        out.write(0x80);
        return out.toByteArray();
    }

    static byte[] ecg(int counter) {
        // Type 4, the counter's low byte, 16 sample bytes, a zero at index 18 and the counter's
        // high bits at index 19; e.g. counter 2046 (0x7FE) gives 0xFE at index 1 and 7 at index
        // 19.
        int[] c = new int[20];
        c[0] = 4;
        c[1] = counter & 0xFF;
        System.arraycopy(SAMPLES, 0, c, 2, 16);
        c[19] = counter >> 8;
        return frame(c);
    }

    @Test
    public void commandsAreFramedWithTheDeviceCrc() {
        for (byte[] row : FilterProvider.getFilters()) {
            // Each filter row is read as start byte, content, CRC and end byte: the byte before
            // the last must equal crc7 over the content between.
            assertEquals(row[row.length - 2], CommonCommands.crc7(Arrays.copyOfRange(row, 1, row.length - 2), row.length - 3));
        }
        // The keep-alive ack for 0x80 equals frame(8, 0x80, 0x10, 0), whose first six bytes show
        // the stuffing: 0x80, 8, 0x81, 1, 0x10, 0.
        assertArrayEquals(frame(8, 0x80, 0x10, 0), CommonCommands.getKeepAliveAckCmd((byte) 0x80));
        assertArrayEquals(new byte[] {(byte) 0x80, 8, (byte) 0x81, 1, 0x10, 0}, Arrays.copyOf(frame(8, 0x80, 0x10, 0), 6));
    }

    @Test
    public void framingStuffingCrcAndCounterGaps() throws Exception {
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        in.writeBytes(ecg(2046));
        in.writeBytes(ecg(2047));
        in.writeBytes(ecg(0));                      // the 11-bit counter wraps
        byte[] badCrc = ecg(1);
        // Flips the low bit of the byte before the closing 0x80, so the CRC check fails.
        badCrc[badCrc.length - 2] ^= 1;
        in.writeBytes(badCrc);                      // not queued
        in.writeBytes(frame(8, 5, 0x1d, 1, 0, 2));  // a reply to a SET
        in.writeBytes(frame(4, 9));                 // too short to be a packet
        byte[] junk = new byte[5000];
        Arrays.fill(junk, (byte) 0x11);
        in.writeBytes(junk);                        // over 4096 bytes: dropped
        in.writeBytes(ecg(4));                      // 1 -> 4: a gap of 3, tolerated
        byte[] first = in.toByteArray();
        byte[] gap = ecg(12);                       // 4 -> 12: packets lost

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UsbEcgDataSource usb = new UsbEcgDataSource(activity);
        usb.onNewData(first);
        // The bad-CRC, short and junk input leave no trace; the SET reply shows as its type and
        // data[0], 0x1d being 29.
        List<String> expected = List.of("ECG 2046", "ECG 2047", "ECG 0", "ACK 29", "ECG 4");
        assertEquals(expected, describe(usb));
        // Only the jump from 4 to 12 sets isPacketLost; that frame is still queued.
        assertFalse(usb.isPacketLost());
        usb.onNewData(gap);
        assertTrue(usb.isPacketLost());
        assertEquals(List.of("ECG 12"), describe(usb));

        MTracePCActivity.btDeviceAdress = "00:11:22:33:44:66";
        // The Bluetooth reader gets the same bytes through a socket and must give the same list
        // and loss flags.
        EcgBluetoothService bt = new EcgBluetoothService(activity, new LostPacketIndication());
        feed(bt, first);
        assertEquals(expected, describe(bt));
        assertFalse(bt.isPacketLost());
        feed(bt, gap);
        assertTrue(bt.isPacketLost());
        assertEquals(List.of("ECG 12"), describe(bt));

        // a stuffed pair split between two reads: both sources join it
        byte[] split = ecg(20);
        // ecg(20) begins 0x80, 4, 0x14, then SAMPLES[0] = 0x80 stuffed as 0x81 0x01, so cutting
        // after index 3 leaves 0x01 for the next read.
        int at = 3;                                 // 0x80, type, counter, 0x81 | 0x01 ...
        assertEquals((byte) 0x81, split[at]);
        usb.onNewData(Arrays.copyOf(split, at + 1));
        usb.onNewData(Arrays.copyOfRange(split, at + 1, split.length));
        assertEquals(List.of("ECG 20"), describe(usb));
        feed(bt, Arrays.copyOf(split, at + 1), Arrays.copyOfRange(split, at + 1, split.length));
        EcgPack pack = bt.getEcgPackets().poll();
        assertEquals(20, pack.packetNumberFull);
        int[] data = new int[16];
        for (int i = 0; i < 16; i++) {
            data[i] = pack.data[i] & 0xFF;
        }
        assertArrayEquals(SAMPLES, data);
    }

    private static List<String> describe(ReadWriteSource source) {
        List<String> out = new ArrayList<>();
        for (EcgPack p; (p = source.getEcgPackets().poll()) != null; ) {
            // ECG packets are named by their full counter, others by their first data byte.
            out.add(p.getType() + " " + (p.isEcgType() ? p.packetNumberFull : p.data[0]));
        }
        return out;
    }

    /**
     * Runs a ConnectedThread on a new socket until the bytes are read: each part is written when the one
     * before has been taken in, by a writer that then ends, which the socket's pipe reports as an IOException.
     */
    private static void feed(EcgBluetoothService bt, byte[]... parts) throws Exception {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
        InputStream read = socket.getInputStream();
        Thread writer = new Thread(() -> {
            try {
                for (byte[] part : parts) {
                    // Waits until the reader has taken in what is buffered, then 50 ms more, so
                    // each part arrives as a separate read.
                    while (read.available() > 0) {
                        Thread.sleep(5);
                    }
                    Thread.sleep(50);
                    feeder.write(part);
                    feeder.flush();
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        writer.start();
        // run() is called on the test thread, so it returns only once reading ends, after the
        // writer has finished.
        bt.new ConnectedThread(socket).run();
        writer.join();
    }
}
