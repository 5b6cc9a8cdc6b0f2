/*
 * Reads a 16-byte section header through an ScpBufferReader and keeps only the CRC and the
 * unsigned 32-bit length; the other fields are read only to move the cursor.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.NotDeffinedException;
import com.prirefen.ecg.scp.exceptions.OutOfDataRangeException;

/**
 * 16-byte header read at the start of a section:
 * CRC (2 B) | 2 B | length (4 B) | 1 B | 1 B | control string (6 B).
 */
public final class SectionHeader {
    /** CRC stored in the header. */
    public final int crc;
    /** Section length in bytes. */
    public final long length;

    private SectionHeader(int crc, long length) {
        this.crc = crc;
        this.length = length;
    }

    public long getLength() {
        return length;
    }

    public int getCrc() {
        return crc;
    }

    public static SectionHeader read(ScpBufferReader buffer, boolean checkScpEcg) throws NotDeffinedException, OutOfDataRangeException {
        final int crc = buffer.readInt();
        buffer.readInt();
        final long length = buffer.readUnsignedInt();
        buffer.readUInt8();
        buffer.readUInt8();
        // The six control bytes are always consumed, so the cursor ends 16 bytes on whether or not
        // checkScpEcg is set.
        final byte[] scpEcg = buffer.readBytes(6);
        if (checkScpEcg) {
            // new String uses the platform default charset; any other content throws
            // NotDeffinedException.
            if (!"SCPECG".equals(new String(scpEcg)))
                throw new NotDeffinedException("Control string (SCPECG) is not deffined.");
        }
        return new SectionHeader(crc, length);
    }
}
