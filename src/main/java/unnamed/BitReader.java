/*
 * Reads a byte array one bit at a time, most significant bit first. After a byte's lowest bit it
 * moves on to the next byte, and reading past the last byte throws OutOfDataRangeException.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.OutOfDataRangeException;

public final class BitReader {
    
    private byte[] data;
    
    private int index;
    
    private byte bitPosition;
    
    long bitLength;

    public BitReader(byte[] data) {
        this.data = data;
        this.index = 0;
        this.bitPosition = 7;
        // Total bits available; for example, a 3-byte array gives 24.
        this.bitLength = (long) data.length << 3;
    }

    public final boolean read() throws OutOfDataRangeException {
        // This compares the byte index against the number of bytes in the data.
        if (this.index >= this.data.length) {
            throw new OutOfDataRangeException("Incorrect index value.");
        }

        boolean value = (data[this.index] >> this.bitPosition & 1) == 1;
        
        // Bit 0 is the last bit of the byte, so the next read starts at bit 7 of the following
        // byte.
        if (this.bitPosition == 0) {
            ++this.index;
            this.bitPosition = 7;
        } else {
            --this.bitPosition;
        }

        return value;
    }
}
