/*
 * Reads values in sequence from a byte array: each read takes its offset as startOffset + position
 * and then advances position by the value's width. Bounds checks go through ScpBytes helpers,
 * except in readBytes, which checks the remaining bytes itself. position is public and shared, so
 * all reads from one reader must follow the layout order.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.NotDeffinedException;
import com.prirefen.ecg.scp.exceptions.OutOfDataRangeException;

/**
 * Sequential reader over a byte array with a moving cursor,
 * starting at a fixed offset.
 */
public final class ScpBufferReader {
    /** Current read cursor (advances with each read). */
    public int position = 0;
    private byte[] buffer;
    private int startOffset;

    public ScpBufferReader(byte[] ioData, int startOffset) throws NotDeffinedException, OutOfDataRangeException {
        if (null == ioData) {
            throw new NotDeffinedException("data is not deffined.");
        }
        // The array length and start offset go to ScpBytes.checkRange, which may throw
        // OutOfDataRangeException before the reader exists.
        ScpBytes.checkRange(ioData.length, startOffset);
        this.buffer = ioData;
        this.startOffset = startOffset;
    }

    public final int getPosition() {
        return position;
    }

    public final byte readByte() throws OutOfDataRangeException {
        final int p = startOffset + position;
        final byte b = ScpBytes.byteAt(buffer, p);
        position += 1;
        return b;
    }

    public final short readUInt8() throws OutOfDataRangeException {
        final int p = startOffset + position;
        final short s = ScpBytes.shortAt(buffer, p);
        position += 1;
        return s;
    }

    public final short readUnsignedShort() throws OutOfDataRangeException {
        final int p = startOffset + position;
        final short s = ScpBytes.unsignedShortAt(buffer, p);
        position += 2;
        return s;
    }

    /**
     * A two-byte word returned as an int; the cursor advances by 2.
     */
    public final int readInt() throws OutOfDataRangeException {
        final int p = startOffset + position;
        final int s = ScpBytes.wordAt(buffer, p);
        position += 2;
        return s;
    }

    public final long readUnsignedInt() throws OutOfDataRangeException {
        final int p = startOffset + position;
        final int i = ScpBytes.dwordAt(buffer, p);
        // Masking into a long makes a set top bit read as a large positive value, e.g. 0xFFFFFFFF
        // gives 4294967295.
        final long s = i & 0xffffffffL;
        position += 4;
        return s;
    }

    public final void skip(int size) throws OutOfDataRangeException {
        // size is checked only against the buffer length, not against the cursor; position then
        // moves forward by size.
        ScpBytes.checkRange(buffer.length, size);
        position += size;
    }

    public final byte[] readBytes(int size) throws OutOfDataRangeException {
        // Accepts sizes from 0 to the bytes left after the cursor, e.g. a 100-byte buffer with
        // startOffset 10 and position 20 allows up to 70.
        if (size < 0 || size > this.buffer.length - this.startOffset - this.position) {
            throw new OutOfDataRangeException("Out of data range.");
        }
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) {
            b[i] = this.buffer[this.startOffset + this.position];
            this.position += 1;
        }
        return b;
    }
}
