/*
 * Computes a 16-bit CRC over data[offset, offset + length) once, in the constructor, and exposes
 * it through the public crc field and getCrc. The register starts at 0xFFFF as separate high and
 * low bytes, and each input byte updates both through nibble shifts and masks.
 */
package unnamed;

/**
 * Calculates a 16-bit CRC over a byte range without a lookup table.
 * {@code crc} stays 0 when the range lies outside the data.
 */
public final class Crc16Calculator {
    private byte crcHigh = (byte) 0xFF;
    private byte crcLow = (byte) 0xFF;
    public int crc = 0;

    public Crc16Calculator(byte[] data, int offset, int length) {
        int end = offset + length;
        // A zero length passes and yields 0xFFFF; a negative offset or an end past the array skips
        // the loop and leaves crc at 0.
        if (offset >= 0 && end <= data.length) {
            for (int i = offset; i < end; i++) {
                byte crc16Lo = (byte) (data[i] ^ crcHigh);
                byte crc16T1 = (byte) (crc16Lo ^ ((crc16Lo >> 4) & 0x0f));
                byte crc16T2 = (byte) ((crc16T1 << 4) + ((crc16T1 >> 4) & 0x0f));
                byte crc16T3 = (byte) (crc16T2 << 1);
                byte crc16T4 = (byte) ((crc16T2 << 1) + ((crc16T2 >> 7) & 0x01));
                crc16Lo = crcLow;
                byte crc16Hi = (byte) (crc16Lo ^ (byte) (crc16T4 & 0x1f) ^ (byte) (crc16T2 & 0xf0));
                crc16Lo = (byte) (crc16T1 ^ (byte) (crc16T3 & 0xe0));
                crcHigh = crc16Hi;
                crcLow = crc16Lo;
            }
            // Both bytes are masked to 0-255 before joining, so byte sign extension cannot set the
            // upper bits.
            this.crc = (crcHigh & 0xFF) << 8 | (crcLow & 0xFF);
        }
    }

    public int getCrc() {
        return crc;
    }
}
