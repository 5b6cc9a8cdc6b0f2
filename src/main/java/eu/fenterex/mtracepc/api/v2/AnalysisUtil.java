/*
 * Builds a minimal SCP-ECG byte stream from multi-lead samples and runs it through EcgAlgConnector
 * to get global measurements. The analysis overloads all end in analysis(short[][]). Packs are
 * flattened to 16 bytes each and decoded by ExaminationByteUtils.readData into a sample matrix,
 * and then getSCP assembles sections 0, 1, 3 and 6. Each section builder fills a 16-byte header
 * whose bytes 0-1 carry a CRC computed by CRCCITT over the rest of that section. getSCP then
 * writes the section 0 pointer table from those headers, prefixes a 6-byte file header and stamps
 * a whole-file CRC last.
 */
package eu.fenterex.mtracepc.api.v2;

import com.prirefen.alg.ecg.exceptions.FilterException;
import com.prirefen.common.alg.ecg.api.model.EcgAlgorithmResult;
import com.prirefen.common.alg.ecg.api.model.GlobalMeasurment;
import com.prirefen.ecg.alg.main.EcgAlgConnector;
import com.prirefen.ecg.scp.enums.LeadId;
import com.prirefen.ecg.scp.exceptions.ScpReaderException;
import com.prirefen.ecg.scp.factory.ScpFormat;

import eu.fenterex.mtracepc.data_model.EcgPack;
import eu.fenterex.mtracepc.util.ExaminationByteUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AnalysisUtil {


    /**
     * Decodes a raw byte buffer with ExaminationByteUtils.readData, passing size through
     * unchanged, and analyses the resulting sample matrix.
     */
    public static GlobalMeasurment analysis(byte[] aBytes, int size) {
        return analysis(ExaminationByteUtils.readData(aBytes, size));
    }

    /**
     * Takes the same path as the byte overload, but first flattens the packs with
     * getExecutionBytes and passes the pack count as size.
     */
    public static GlobalMeasurment analysis(List<EcgPack> packs) {
        byte[] aBytes = getExecutionBytes(packs);

        return analysis(ExaminationByteUtils.readData(aBytes, packs.size()));
    }

    /**
     * Returns null rather than throwing when analysis fails: I/O, SCP reader, filter and
     * null-pointer exceptions are printed and swallowed, and a null result from start also yields
     * null. Each row of rawData is one sample instant and must hold at least 12 values, because
     * createSection6 reads columns 0, 1 and 6 to 11.
     */
    public static GlobalMeasurment analysis(short[][] rawData) {
        byte[] scpData = getSCP(rawData);

        EcgAlgorithmResult output = null;
        try {
            output = EcgAlgConnector.start(scpData, ScpFormat.DEFAULT, null);
        } catch (IOException | ScpReaderException | FilterException | NullPointerException e) {
            e.printStackTrace();
        }

        return output != null ? output.getGlobalMeasurment() : null;
    }

    /**
     * Concatenates the first 16 bytes of each pack in list order, so every pack's data must hold
     * at least 16 bytes, and an empty list yields an empty array. Example: 3 packs give 48 bytes,
     * with the second pack at indexes 16 to 31.
     */
    public static byte[] getExecutionBytes(List<EcgPack> packs) {
        byte[] aBytes = new byte[packs.size() * 16];
        int index = 0;
        for (EcgPack pack : packs) {
            for (int i = 0; i < 16; i++) {
                aBytes[index++] = pack.data[i];
            }
        }
        return aBytes;
    }


    /**
     * The other sections are built before section 0 is filled, because its pointer table copies
     * their length fields. All section CRCs are set before copying, so the final file CRC covers
     * finished sections. Output layout: a 2-byte file CRC, a 4-byte little-endian total length,
     * then sections 0, 1, 3 and 6 back to back.
     */
    private static byte[] getSCP(short[][] signal) {
        byte[] pole_3 = createSection3(signal.length);
        byte[] pole_6 = createSection6(signal);
        byte[] pole_1 = createSection1();
        byte[] pole_0 = createSection0();

        System.out.println(new StringBuilder().append("--debug SCP sekcje len: ").append("0:").append(pole_0.length).append(" 1:").append(pole_1.length).append(" 3:").append(pole_3.length).append(" 6:").append(pole_6.length).toString());

        // section pointer table of section 0: 12 entries of 10 bytes after the 16-byte header
        int ptr_0 = 16;
        // Offset of the next section, counted from 1. Section 0 starts at byte 7 because the
        // 6-byte file header comes before it.
        int ptr_2 = 7;

        int ii;

        // Each 10-byte entry holds the section id as 2 bytes, the length copied from bytes 4-7 of
        // that section's header, and its 1-based start offset as 4 little-endian bytes. Ids 0, 1,
        // 3 and 6 are filled in the same order the sections are copied later, so the offsets
        // match; all other ids get zero length and offset. Example with 1000 samples: section 0
        // starts at 7, section 1 at 143, section 3 at 143 plus section 1's length, and section 6
        // starts 90 bytes later with length 16038.
        for (int i = 0; i < 12; i++) {
            pole_0[ptr_0] = ((byte) (i & 0xFF));
            pole_0[(ptr_0 + 1)] = ((byte) (0 & 0xFF));
            int len = 0;

            if (i == 0) {
                pole_0[(ptr_0 + 2)] = pole_0[4];
                pole_0[(ptr_0 + 3)] = pole_0[5];
                pole_0[(ptr_0 + 4)] = pole_0[6];
                pole_0[(ptr_0 + 5)] = pole_0[7];
                pole_0[(ptr_0 + 6)] = ((byte) (ptr_2 & 0xFF));
                pole_0[(ptr_0 + 7)] = ((byte) (ptr_2 >> 8 & 0xFF));
                pole_0[(ptr_0 + 8)] = ((byte) (ptr_2 >> 16 & 0xFF));
                pole_0[(ptr_0 + 9)] = ((byte) (ptr_2 >> 24 & 0xFF));
                // Reads back the 4 bytes just copied, so ptr_2 advances by exactly the length that
                // the table records.
                len = ExaminationByteUtils.toInt(pole_0[4], pole_0[5], pole_0[6], pole_0[7]);
                ptr_2 += len;
            } else if (i == 1) {
                pole_0[(ptr_0 + 2)] = pole_1[4];
                pole_0[(ptr_0 + 3)] = pole_1[5];
                pole_0[(ptr_0 + 4)] = pole_1[6];
                pole_0[(ptr_0 + 5)] = pole_1[7];
                pole_0[(ptr_0 + 6)] = ((byte) (ptr_2 & 0xFF));
                pole_0[(ptr_0 + 7)] = ((byte) (ptr_2 >> 8 & 0xFF));
                pole_0[(ptr_0 + 8)] = ((byte) (ptr_2 >> 16 & 0xFF));
                pole_0[(ptr_0 + 9)] = ((byte) (ptr_2 >> 24 & 0xFF));
                len = ExaminationByteUtils.toInt(pole_1[4], pole_1[5], pole_1[6], pole_1[7]);
                ptr_2 += len;
            } else if (i == 3) {
                pole_0[(ptr_0 + 2)] = pole_3[4];
                pole_0[(ptr_0 + 3)] = pole_3[5];
                pole_0[(ptr_0 + 4)] = pole_3[6];
                pole_0[(ptr_0 + 5)] = pole_3[7];
                pole_0[(ptr_0 + 6)] = ((byte) (ptr_2 & 0xFF));
                pole_0[(ptr_0 + 7)] = ((byte) (ptr_2 >> 8 & 0xFF));
                pole_0[(ptr_0 + 8)] = ((byte) (ptr_2 >> 16 & 0xFF));
                pole_0[(ptr_0 + 9)] = ((byte) (ptr_2 >> 24 & 0xFF));
                len = ExaminationByteUtils.toInt(pole_3[4], pole_3[5], pole_3[6], pole_3[7]);
                ptr_2 += len;
            } else if (i == 6) {
                pole_0[(ptr_0 + 2)] = pole_6[4];
                pole_0[(ptr_0 + 3)] = pole_6[5];
                pole_0[(ptr_0 + 4)] = pole_6[6];
                pole_0[(ptr_0 + 5)] = pole_6[7];
                pole_0[(ptr_0 + 6)] = ((byte) (ptr_2 & 0xFF));
                pole_0[(ptr_0 + 7)] = ((byte) (ptr_2 >> 8 & 0xFF));
                pole_0[(ptr_0 + 8)] = ((byte) (ptr_2 >> 16 & 0xFF));
                pole_0[(ptr_0 + 9)] = ((byte) (ptr_2 >> 24 & 0xFF));
                len = ExaminationByteUtils.toInt(pole_6[4], pole_6[5], pole_6[6], pole_6[7]);
                ptr_2 += len;
            } else {
                pole_0[(ptr_0 + 2)] = 0;
                pole_0[(ptr_0 + 3)] = 0;
                pole_0[(ptr_0 + 4)] = 0;
                pole_0[(ptr_0 + 5)] = 0;
                pole_0[(ptr_0 + 6)] = 0;
                pole_0[(ptr_0 + 7)] = 0;
                pole_0[(ptr_0 + 8)] = 0;
                pole_0[(ptr_0 + 9)] = 0;
            }
            ptr_0 += 10;
        }

        // Computed only after the table is complete, because the CRC covers bytes 2 to 135, every
        // entry included.
        short crc = CRCCITT(pole_0);
        pole_0[1] = ((byte) (crc >> 8 & 0xFF));
        pole_0[0] = ((byte) (crc & 0xFF));
        // ptr_2 is now 7 plus the four section lengths. Stepping back one turns this 1-based next
        // offset into the total byte count, 6 plus the sum of the section lengths.
        ptr_2--;
        System.out.println(new StringBuilder().append("--debug filesize: ").append(ptr_2).toString());
        int ptr = 0;
        // The four copies below fill this array exactly only while each section's header length
        // field matches its array length.
        byte[] result = new byte[ptr_2];

        result[0] = 0;
        result[1] = 0;
        result[2] = ((byte) (ptr_2 & 0xFF));
        result[3] = ((byte) (ptr_2 >> 8 & 0xFF));
        result[4] = ((byte) (ptr_2 >> 16 & 0xFF));
        result[5] = ((byte) (ptr_2 >> 24 & 0xFF));
        ptr = 6;
        for (ii = 0; ii < pole_0.length; ii++) {
            result[(ptr++)] = pole_0[ii];
        }
        for (ii = 0; ii < pole_1.length; ii++) {
            result[(ptr++)] = pole_1[ii];
        }
        for (ii = 0; ii < pole_3.length; ii++) {
            result[(ptr++)] = pole_3[ii];
        }
        for (ii = 0; ii < pole_6.length; ii++) {
            result[(ptr++)] = pole_6[ii];
        }
        // Written last, over bytes 2 onward, so it also covers the total length field and every
        // section CRC.
        crc = CRCCITT(result);
        result[1] = ((byte) (crc >> 8 & 0xFF));
        result[0] = ((byte) (crc & 0xFF));
        return result;
    }

    /**
     * Any failure of LeadId.valueOf, including an unknown or null name, is rethrown as
     * IllegalArgumentException carrying the name.
     */
    public static int getLeadId(String name) {
        try {
            return AnalysisUtil.getLeadId(LeadId.valueOf(name));
        } catch (Exception e) {
            throw new IllegalArgumentException("Chanel not supported: " + name);
        }
    }

    /**
     * Maps the twelve leads to indexes 0 to 11 in the order I, II, III, aVR, aVL, aVF, V1 to V6.
     * Any other LeadId returns -1, and a null argument throws from the switch.
     */
    public static int getLeadId(LeadId leadId) {
        switch (leadId) {
            case I:
                return 0;
            case II:
                return 1;
            case III:
                return 2;
            case aVR:
                return 3;
            case aVL:
                return 4;
            case aVF:
                return 5;
            case V1:
                return 6;
            case V2:
                return 7;
            case V3:
                return 8;
            case V4:
                return 9;
            case V5:
                return 10;
            case V6:
                return 11;
        }
        return -1;
    }

    /**
     * CRC with initial value 65535 and feedback value 4129, fed most significant bit first. Bytes
     * 0-1 are skipped because they are the slot the result is written into. Input shorter than 2
     * bytes fails when the copy array is created with a negative size.
     */
    private static short CRCCITT(byte[] bytes) {
        int crc = 65535;
        byte[] bytes2 = new byte[bytes.length - 2];

        for (int i = 2; i < bytes.length; i++) {
            bytes2[(i - 2)] = bytes[i];
        }
        for (int j = 0; j < bytes2.length; j++) {
            byte b = bytes2[j];
            for (int i = 0; i < 8; i++) {
                // Takes bit 7 - i of the byte, so i = 0 reads the top bit.
                boolean bit = (b >> 8 - (i + 1) & 0x1) == 1;
                // c15 is the register's bit 15 before the shift; when it differs from the input
                // bit, the feedback value is XORed in. Bits that pile up above bit 15 in the int
                // never affect c15 and are cleared by the final mask.
                boolean c15 = (crc >> 15 & 0x1) == 1;
                crc <<= 1;
                if (c15 ^ bit) {
                    crc ^= 4129;
                }
            }
        }

        return ((short) (crc & 65535));
    }

    /**
     * Fixed layout of 'Z' (90) bytes: 18 bytes of header and count fields, then 8 lead records of
     * 9 bytes each. Every record spans samples 1 to count and carries lead number 1 to 8 from ii /
     * 9 + 1, so count must be the number of sample rows, as getSCP passes.
     */
    static byte[] createSection3(int count) {
        byte[] pole_3 = new byte['Z'];

        pole_3[0] = 0;
        pole_3[1] = 0;
        pole_3[2] = 3;
        pole_3[3] = 0;

        // The length field equals the array size 'Z', 90; the three upper bytes always evaluate to
        // zero.
        pole_3[4] = ((byte) ('Z' + 0 * 1 & 0xFF));
        pole_3[5] = ((byte) (0 * 16 + 0 >> 8 & 0xFF));
        pole_3[6] = ((byte) (0 * 16 >> 16 & 0xFF));
        pole_3[7] = ((byte) (0 * 16 >> 24 & 0xFF));

        pole_3[8] = 13;
        pole_3[9] = 13;
        for (int i = 10; i < 16; i++) {
            pole_3[i] = 0;
        }

        // Byte 16 is the number of lead records that follow, matching the 8 loop passes.
        pole_3[16] = 8;
        pole_3[17] = 4;
        int ptr = 18;
        int ii = 0;
        for (ii = 0; ii < 72; ii += 9) {
            pole_3[(ptr++)] = 1;
            pole_3[(ptr++)] = 0;
            pole_3[(ptr++)] = 0;
            pole_3[(ptr++)] = 0;
            // Sample count as 4 little-endian bytes; for example, 1000 samples give 232, 3, 0, 0.
            pole_3[(ptr++)] = ((byte) (count % 256));
            pole_3[(ptr++)] = ((byte) (count / 256 % 256));
            pole_3[(ptr++)] = ((byte) (count / 65536 % 256));
            pole_3[(ptr++)] = ((byte) (count / 16777216 % 256));
            pole_3[(ptr++)] = ((byte) (0 * 8 + (ii / 9 + 1)));
        }
        short crc = CRCCITT(pole_3);
        pole_3[1] = ((byte) (crc >> 8 & 0xFF));
        pole_3[0] = ((byte) (crc & 0xFF));
        return pole_3;
    }

    /**
     * Size is 22 fixed bytes plus 16 length bytes plus 8 leads of 2 bytes per sample, that is 16 *
     * rows + 38; 1000 rows give 16038 bytes.
     */
    static byte[] createSection6(short[][] signal) {
        int signal_len = signal.length;
        int sig_len2 = signal_len * 2;

        int size = signal_len * 16 + 38;
        byte[] pole_6 = new byte[size];

        pole_6[0] = 0;
        pole_6[1] = 0;
        pole_6[2] = 6;
        pole_6[3] = 0;

        pole_6[4] = ((byte) (size / 1 % 256));
        pole_6[5] = ((byte) (size / 256 % 256));
        pole_6[6] = ((byte) (size / 65536 % 256));
        pole_6[7] = ((byte) (size / 16777216 % 256));
        pole_6[8] = 13;
        pole_6[9] = 13;
        for (int i = 10; i < 16; i++) {
            pole_6[i] = 0;
        }

        pole_6[16] = -12;
        pole_6[17] = 1;
        pole_6[18] = -48;
        pole_6[19] = 7;
        pole_6[20] = 0;
        pole_6[21] = 0;
        int ptr = 22;
        // Writes 8 identical 2-byte per-lead data lengths, each rows * 2 bytes; only the low 16
        // bits of that count are stored.
        for (int i = 0; i < 16; i += 2) {
            pole_6[(i + ptr)] = ((byte) (sig_len2 % 256));
            pole_6[(i + ptr + 1)] = ((byte) (sig_len2 / 256 % 256));
        }
        ptr += 16;
        // Columns 2 to 5 are skipped, so the 8 stored leads are columns 0, 1 and 6 to 11, in that
        // order. Each lead is written as one contiguous block of little-endian 16-bit samples
        // rather than interleaved.
        for (int i = 0; i < 12; i++) {
            if ((i >= 2) && (i <= 5)) {
                continue;
            }
            for (int a = 0; a < signal_len; a++) {
                short sig_ptr1 = signal[a][i];
                pole_6[ptr] = ((byte) (sig_ptr1 & 0xFF));
                pole_6[(ptr + 1)] = ((byte) (sig_ptr1 >> 8 & 0xFF));
                ptr += 2;
            }
        }
        short crc = CRCCITT(pole_6);
        pole_6[1] = ((byte) (crc >> 8 & 0xFF));
        pole_6[0] = ((byte) (crc & 0xFF));
        return pole_6;
    }

    /**
     * Builds section 1 from a table of 20 slots. Only slots with jest set are emitted, in slot
     * order, each as tag, 2-byte length and value via gotowe, and a 4-byte terminator follows
     * them. The date and time values come from the current clock in UTC.
     */
    static byte[] createSection1() {
        // Local record for one tagged field: wyroznik is the tag byte, var holds the value bytes,
        // and jest decides whether the field is written.
        class pole {
            public short dlugosc;
            public boolean jest;
            public byte[] var;
            public byte wyroznik;

            // tag byte, 2-byte little-endian length, then the value
            public byte[] gotowe() {
                byte[] zm = new byte[var.length + 3];
                zm[0] = wyroznik;
                zm[1] = ((byte) (var.length & 0xFF));
                zm[2] = ((byte) (var.length >> 8 & 0xFF));
                for (int i = 0; i < var.length; i++) {
                    zm[i + 3] = var[i];
                }
                return zm;
            }
        }

        // Slots start with jest false, so a slot with a var but no jest, such as slot 7, adds
        // nothing to the size or the output. Any slot marked jest must have var set, because both
        // the size loop and gotowe read var.length.
        pole[] pola = new pole[20];
        for (int i = 0; i < 20; i++) {
            pola[i] = new pole();
            pola[i].jest = false;
        }
        pola[0].wyroznik = 0;
        pola[1].wyroznik = 1;
        pola[2].wyroznik = 2;
        pola[2].jest = true;
        // Null-terminated text value: one extra zero byte follows the characters.
        pola[2].var = new byte["Live_stream_patient".length() + 1];
        for (int i = 0; i < "Live_stream_patient".length(); i++) {
            pola[2].var[i] = ((byte) "Live_stream_patient".charAt(i));
        }
        pola[2].var["Live_stream_patient".length()] = 0;

        pola[3].wyroznik = 4;
        pola[4].wyroznik = 5;
        pola[4].jest = true;
        if (("" + "").length() == 0) {
            pola[4].var = new byte[4];
            pola[4].var[0] = 0;
            pola[4].var[1] = 0;
            pola[4].var[2] = 0;
            pola[4].var[3] = 0;
        }
        pola[5].jest = false;
        pola[6].jest = false;
        pola[7].jest = false;
        pola[7].wyroznik = 8;
        pola[7].var = new byte[1];
        pola[7].var[0] = 0;
        pola[8].wyroznik = 14;
        pola[8].jest = true;
        pola[8].var = new byte[50];
        pola[8].var[0] = 0;
        pola[8].var[1] = 0;
        pola[8].var[2] = 0;
        pola[8].var[3] = 0;
        pola[8].var[4] = 0;
        pola[8].var[5] = 0;
        pola[8].var[6] = 0;
        pola[8].var[7] = -1;
        pola[8].var[8] = 77;
        pola[8].var[9] = 84;
        pola[8].var[10] = 82;
        pola[8].var[11] = 65;
        pola[8].var[12] = 67;
        pola[8].var[13] = 0;
        pola[8].var[14] = 13;
        pola[8].var[15] = -96;
        pola[8].var[16] = -1;
        pola[8].var[17] = -16;
        pola[8].var[18] = 0;
        pola[8].var[19] = 0;
        pola[8].var[20] = 0;
        pola[8].var[21] = 0;
        pola[8].var[22] = 0;
        pola[8].var[23] = 0;
        pola[8].var[24] = 0;
        pola[8].var[25] = 0;
        pola[8].var[26] = 0;
        pola[8].var[27] = 0;
        pola[8].var[28] = 0;
        pola[8].var[29] = 0;
        pola[8].var[30] = 0;
        pola[8].var[31] = 0;
        pola[8].var[32] = 0;
        pola[8].var[33] = 0;
        pola[8].var[34] = 0;
        pola[8].var[35] = 5;
        pola[8].var[36] = 49;
        pola[8].var[37] = 48;
        pola[8].var[38] = 0;
        pola[8].var[39] = 0;
        pola[8].var[40] = 0;
        pola[8].var[41] = 0;

        pola[8].var[42] = 77;
        pola[8].var[43] = 45;
        pola[8].var[44] = 84;
        pola[8].var[45] = 82;
        pola[8].var[46] = 65;
        pola[8].var[47] = 67;
        pola[8].var[48] = 69;
        pola[8].var[49] = 0;

        pola[9].wyroznik = 25;
        pola[9].jest = true;
        pola[9].var = new byte[4];

        // The dd.MM.yyyy pattern fixes the positions: 0-1 is the day, 3-4 the month and 6 onward
        // the year. The year goes into var[0..1] little-endian, the month into var[2] and the day
        // into var[3].
        String sDate = getDateTimeFromTimeStamp(Long.valueOf(System.currentTimeMillis()), "dd.MM.yyyy");
        System.out.println(new StringBuilder().append("--debug66 ").append(sDate).append("    ").append(sDate.substring(6)).toString());

        int ptr_date = Integer.parseInt(sDate.substring(0, 2));

        pola[9].var[3] = ((byte) ptr_date);

        ptr_date = Integer.parseInt(sDate.substring(3, 5));
        pola[9].var[2] = ((byte) ptr_date);

        ptr_date = Integer.parseInt(sDate.substring(6));
        pola[9].var[0] = ((byte) (ptr_date & 0xFF));
        pola[9].var[1] = ((byte) (ptr_date >> 8 & 0xFF));

        pola[10].wyroznik = 26;
        pola[10].jest = true;
        pola[10].var = new byte[3];

        // The clock is read again here, separately from the date, and the time is split at fixed
        // positions into hour, minute and second bytes.
        String time = getDateTimeFromTimeStamp(Long.valueOf(System.currentTimeMillis()), "HH:mm:ss");
        System.out.println(new StringBuilder().append("--debug66_time ").append(time).append("    ").append(time.substring(6)).toString());

        int ptr_time = Integer.parseInt(time.substring(0, 2));
        pola[10].var[0] = ((byte) ptr_time);
        ptr_time = Integer.parseInt(time.substring(3, 5));
        pola[10].var[1] = ((byte) ptr_time);
        ptr_time = Integer.parseInt(time.substring(6));
        pola[10].var[2] = ((byte) ptr_time);
        pola[11].wyroznik = 27;
        pola[11].jest = true;
        pola[11].var = new byte[2];
        // Each character of "211" selects a code for one of slots 11 to 13: the '2' gives 25 here,
        // and the two '1' characters give 35 and 2 below.
        if ("211".charAt(0) == '0') {
            pola[11].var[0] = 5;
        } else if ("211".charAt(0) == '1') {
            pola[11].var[0] = 12;
        } else if ("211".charAt(0) == '2') {
            pola[11].var[0] = 25;
        } else {
            pola[11].var[0] = -1;
        }
        pola[11].var[1] = 0;
        pola[12].wyroznik = 28;
        pola[12].jest = false;
        pola[12].jest = true;
        pola[12].var = new byte[2];
        if ("211".charAt(1) == '0') {
            pola[12].var[0] = 25;
        } else if ("211".charAt(1) == '1') {
            pola[12].var[0] = 35;
        } else if ("211".charAt(1) == '2') {
            pola[12].var[0] = -106;
        } else {
            pola[12].var[0] = -1;
        }
        pola[12].var[1] = 0;
        pola[13].wyroznik = 29;
        pola[13].jest = false;
        pola[13].jest = true;
        pola[13].var = new byte[2];
        if ("211".charAt(2) == '0') {
            pola[13].var[0] = 0;
        } else if ("211".charAt(2) == '1') {
            pola[13].var[0] = 2;
        } else if ("211".charAt(2) == '2') {
            pola[13].var[0] = 1;
        } else {
            pola[13].var[0] = -1;
        }

        // Each emitted slot costs its value length plus 3, and size2 adds 16 for the section
        // header and 4 for the terminator. Example: the 8 emitted slots hold 20+4+50+4+3+2+2+2 =
        // 87 value bytes, so size = 111 and size2 = 131.
        int size = 0;
        for (int i = 0; i < 20; i++) {
            if (pola[i].jest) {
                size += pola[i].var.length + 3;
            }
        }
        int size2 = size + 20;
        byte[] pole_1 = new byte[size2];
        pole_1[0] = 0;
        pole_1[1] = 0;
        pole_1[2] = 1;
        pole_1[3] = 0;
        pole_1[4] = ((byte) (size2 & 0xFF));
        pole_1[5] = ((byte) (size2 >> 8 & 0xFF));
        pole_1[6] = ((byte) (size2 >> 16 & 0xFF));
        pole_1[7] = ((byte) (size2 >> 24 & 0xFF));
        pole_1[8] = 13;
        pole_1[9] = 13;
        for (int i = 10; i < 16; i++) {
            pole_1[i] = 0;
        }
        // ptr counts bytes after the 16-byte header. The terminator lands on the last 4 indexes
        // only because this loop and the size loop pick the same slots.
        int ptr = 0;
        for (int i = 0; i < 20; i++) {
            if (pola[i].jest) {
                byte[] zm = pola[i].gotowe();
                for (int j = 0; j < zm.length; j++) {
                    pole_1[(ptr + 16)] = zm[j];
                    ptr++;
                }
            }
        }
        // Terminator: tag byte -1 followed by three zero bytes, the 4 bytes that size2 reserves.
        pole_1[(ptr + 16)] = -1;
        pole_1[(ptr + 16 + 1)] = 0;
        pole_1[(ptr + 16 + 2)] = 0;
        pole_1[(ptr + 16 + 3)] = 0;
        ptr += 4;

        short crc = CRCCITT(pole_1);
        pole_1[1] = ((byte) (crc >> 8 & 0xFF));
        pole_1[0] = ((byte) (crc & 0xFF));
        return pole_1;
    }

    /**
     * Allocates 16 header bytes plus 12 pointer entries of 10 bytes. The length byte -120 reads as
     * 136 unsigned, which matches the array size. The pointer entries and CRC are left zero for
     * getSCP to fill.
     */
    static byte[] createSection0() {
        byte[] pole_0 = new byte[136];
        char[] cp = {'S', 'C', 'P', 'E', 'C', 'G'};
        pole_0[0] = 0;
        pole_0[1] = 0;
        pole_0[2] = 0;
        pole_0[3] = 0;

        pole_0[4] = -120;
        pole_0[5] = 0;
        pole_0[6] = 0;
        pole_0[7] = 0;

        pole_0[8] = 13;
        pole_0[9] = 13;
        for (int i = 0; i < 6; i++) {
            pole_0[(i + 10)] = ((byte) cp[i]);
        }
        return pole_0;
    }

    /**
     * Formats in UTC whatever the device time zone; the timestamp is unboxed, so a null value
     * throws.
     */
    public static String getDateTimeFromTimeStamp(Long timestamp, String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(timestamp.longValue());
        return sdf.format(date);
    }
}
