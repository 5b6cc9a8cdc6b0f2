package eu.fenterex.mtracepc.datasource;

import java.io.ByteArrayOutputStream;

import eu.fenterex.mtracepc.Constants;

/**
 * The session commands sent to the ECG device, framed like FilterProvider's rows: 0x80, type (1 SET, 8 ACK),
 * counter byte, parameter, length, value bytes, CRC-7, 0x80, with 0x80 and 0x81 stuffed as 0x81 0x01 and
 * 0x81 0x00. Parameter 0x10 switches the ECG stream on (keep-alive) or off (close).
 */
public class CommonCommands {
    public static final byte[] KEEP_ALIVE_CMD = frame(0x01, 0x01, 0x10, 0x01, 0x00, 0x01);
    public static final byte[] CLOSE_CONNECTION_CMD = frame(0x01, 0x01, 0x10, 0x01, 0x00, 0x00);

    /**
     * ACK carrying the counter byte of the last packet received.
     */
    public static byte[] getKeepAliveAckCmd(byte packetId) {
        return frame(0x08, packetId, 0x10, 0x00);
    }

    /**
     * CRC-7, polynomial 0x09, initial value 0, most significant bit first, over the first len bytes.
     */
    public static int crc7(byte[] data, int len) {
        int crc = 0;
        for (int i = 0; i < len; i++) {
            for (int bit = 7; bit >= 0; bit--) {
                int top = (crc >> 6) & 1;
                crc = (crc << 1) & 0x7F;
                if ((((data[i] >> bit) & 1) ^ top) != 0) {
                    crc ^= 0x09;
                }
            }
        }
        return crc;
    }

    private static byte[] frame(int... content) {
        byte[] raw = new byte[content.length + 1];
        for (int i = 0; i < content.length; i++) {
            raw[i] = (byte) content[i];
        }
        raw[content.length] = (byte) crc7(raw, content.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Constants.BEGIN_END_MARKER_BYTE);
        for (byte b : raw) {
            if (b == (byte) 0x80 || b == (byte) 0x81) {
                out.write(0x81);
                out.write(b == (byte) 0x80 ? 0x01 : 0x00);
            } else {
                out.write(b);
            }
        }
        out.write(Constants.BEGIN_END_MARKER_BYTE);
        return out.toByteArray();
    }
}
