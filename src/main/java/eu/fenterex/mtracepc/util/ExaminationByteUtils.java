/*
 * Decodes packed little-endian records of 16 bytes each into rows of twelve shorts. Columns 0, 1
 * and 6–11 are read directly in that byte order, and columns 2–5 are computed from columns 0 and
 * 1. readData also centres every column on its truncated integer mean, while
 * readDataWithoutAverages returns the raw rows. Both read bytes strictly in sequence, so the array
 * must hold at least 16 × count bytes.
 */
package eu.fenterex.mtracepc.util;

public class ExaminationByteUtils {
    /**
     * A count of zero makes the mean division below throw ArithmeticException. Column sums are
     * kept in int before dividing.
     */
    public static short[][] readData(byte[] bytes, int count) {
        int i = 0;
        short[][] res = new short[count][12];
        int[] mean = new int[12];
        for (int k = 0; k < 12; k++) {
            mean[k] = 0;
        }
        for (int j = 0; j < count; j++) {
            res[j][0] = toShort(bytes[i++], bytes[i++]);
            res[j][1] = toShort(bytes[i++], bytes[i++]);
            // With column 0 = 100 and column 1 = 40, columns 2–5 become -60, -70, 80 and -10.
            // Halving truncates toward zero, and the short cast wraps any result outside the
            // 16-bit range.
            res[j][2] = (short) (res[j][1] - res[j][0]); // I
            res[j][3] = (short) (-1 * (res[j][1] + res[j][0]) / 2); // II
            res[j][4] = (short) (res[j][0] - res[j][1] / 2); // III
            res[j][5] = (short) (res[j][1] - res[j][0] / 2); // 3rd if accel
            res[j][6] = toShort(bytes[i++], bytes[i++]); // accel X
            res[j][7] = toShort(bytes[i++], bytes[i++]); // accel Y
            res[j][8] = toShort(bytes[i++], bytes[i++]); // accel Z
            res[j][9] = toShort(bytes[i++], bytes[i++]);
            res[j][10] = toShort(bytes[i++], bytes[i++]);
            res[j][11] = toShort(bytes[i++], bytes[i++]);

            // sum up for means
            for (int k = 0; k < 12; k++) {
                mean[k] += res[j][k];
            }
        }

        for (int l = 0; l < 12; l++) {
            // Integer division truncates toward zero, so a column summing to -7 over 2 rows gets
            // mean -3, not -4.
            mean[l] = mean[l] / count;
        }

        for (int j = 0; j < count; j++) {
            // Compound subtraction narrows back to short implicitly, so a result outside
            // -32768..32767 wraps instead of failing.
            res[j][0] -= mean[0];
            res[j][1] -= mean[1];
            res[j][2] -= mean[2];
            res[j][3] -= mean[3];
            res[j][4] -= mean[4];
            res[j][5] -= mean[5];
            res[j][6] -= mean[6];
            res[j][7] -= mean[7];
            res[j][8] -= mean[8];
            res[j][9] -= mean[9];
            res[j][10] -= mean[10];
            res[j][11] -= mean[11];
        }
        return res;
    }

    /**
     * Decodes only the first 16-byte record as a single row; any further bytes are ignored.
     */
    public static short[] readDataWithoutAverages(byte[] bytes) {
        return readDataWithoutAverages(bytes, 1)[0];
    }

    public static short[][] readDataWithoutAverages(byte[] bytes, int count) {
        int i = 0;
        short[][] res = new short[count][12];

        for (int j = 0; j < count; j++) {
            res[j][0] = toShort(bytes[i++], bytes[i++]);
            res[j][1] = toShort(bytes[i++], bytes[i++]);
            res[j][2] = (short) (res[j][1] - res[j][0]); // I
            res[j][3] = (short) (-1 * (res[j][1] + res[j][0]) / 2); // II
            res[j][4] = (short) (res[j][0] - res[j][1] / 2); // III
            res[j][5] = (short) (res[j][1] - res[j][0] / 2); // 3rd if accel
            res[j][6] = toShort(bytes[i++], bytes[i++]); // accel X
            res[j][7] = toShort(bytes[i++], bytes[i++]); // accel Y
            res[j][8] = toShort(bytes[i++], bytes[i++]); // accel Z
            res[j][9] = toShort(bytes[i++], bytes[i++]);
            res[j][10] = toShort(bytes[i++], bytes[i++]);
            res[j][11] = toShort(bytes[i++], bytes[i++]);
        }

        return res;
    }

    public static int toInt(byte a, byte b, byte c, byte d) {
        // Assembles four bytes little-endian, with a lowest and d highest. Masking with 0xff stops
        // negative bytes from sign-extending over the higher bits.
        return ((a & 0x000000ff)) | ((b & 0x000000ff) << 8) | ((c & 0x000000ff) << 16) | ((d & 0x000000ff) << 24);
    }

    /**
     * Example: a = 0x34 and b = 0x12 give 0x1234 (4660); b = 0xFF makes the result negative after
     * the short cast.
     */
    public static short toShort(byte a, byte b) {
        // little-endian: a is the low byte, b the high byte
        return (short) (((a & 0x00ff)) | ((b & 0x00ff) << 8));
    }

}
