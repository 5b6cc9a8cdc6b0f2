package eu.fenterex.mtracepc.data_model;

import android.util.Log;

import eu.fenterex.mtracepc.Config;
import eu.fenterex.mtracepc.api.v2.AnalysisUtil;
import eu.fenterex.mtracepc.util.ExaminationByteUtils;

import java.util.Arrays;

/**
 * One received packet: byte 0 type, byte 1 counter low bits, the last byte crc7.
 */
public class EcgPack {
    public int size;
    public byte[] data;
    private int type;


    /**
     * Value of byte, use as is eg. in ACK packet
     */
    public int packetNumber;

    /**
     * value between 0-2047
     */
    public int packetNumberFull;
    /**
     * This is value of raw byte,
     * it's useful in ACK packet where you need
     * to put byte back in ACK but not the full value between 0-2047
     */
    public byte packetNumberByte;

    public int crc7;

    public String getType() {
        switch (type) {
            case 1:
                return "SET";
            case 2:
                return "GET";
            case 4:
                return "ECG";
            default:
            // Any unknown type code also reads as ACK.
            case 8:
                return "ACK";
        }
    }

    private EcgPack(byte[] content) {
        this.size = content.length;
        // data holds bytes 2 up to size-2, so it includes the byte that carries the counter's high
        // bits.
        this.data = new byte[size - 3];
        this.type = 0x000000FF & content[0];
        this.packetNumber = 0x000000FF & content[1];
        // java has no unsigned byte, so the raw byte is kept as well
        // for when the exact byte value has to be passed back
        this.packetNumberByte = content[1];

        System.arraycopy(content, 2, data, 0, size - 3);
        this.crc7 = 0x000000FF & content[size - 1];
        // 11-bit counter: the low 3 bits of byte size-2 are the high part, byte 1 the low part.
        // Example: 0x05 and 0x34 give 0x534 = 1332.
        this.packetNumberFull = 0x000007FF & (((0x000000FF & (content[size - 2] & 0x07)) << 8) | (0x000000FF & content[0x01]));
        if (Log.isLoggable("EcgPack", Log.VERBOSE)) {
            Log.v("EcgPack", "packetNumberFull " + packetNumberFull);
        }



    }

    public static EcgPack ofBytes(byte[] content) {
        if (content == null) {
            System.out.println("empty array of bytes");
            return null;
        }
        // Fewer than four bytes can't hold type, counter and crc7; callers get null then, as with
        // null input.
        if (content.length <= 3){
            System.out.println("Not enough bytes read");
            return null;

        }
        return new EcgPack(content);
    }

    /**
     * Returns the sample value of the configured channel's lead.
     */
    public int asPoint(Config config) {
        int channel = AnalysisUtil.getLeadId(config.getChannel());
        byte[] buf = new byte[16];
        // Needs at least 16 data bytes, i.e. a packet of 19 bytes or more.
        System.arraycopy(data, 0, buf, 0, 16);
        return ExaminationByteUtils.readDataWithoutAverages(buf)[channel];
    }

    public boolean isEcgType() {
        return type == 4;
    }

    @Override
    public String toString() {
        return "EcgPack{" +
                "type=" + type +
                ", packetNumber=" + packetNumber +
                ", packetNumberFull=" + packetNumberFull +
                ", data=" + Arrays.toString(data) +
                ", crc7=" + crc7 +
                ", size=" + size +
                '}';
    }


}
