/*
 * Builds SCP-ECG byte records by hand and reads them back through ScpHelper.getLeadDataList. scp
 * lays out section 0 as a table of section ids, lengths and offsets. Sections 1, 3 and 6 follow,
 * each only if asked for and each with a 16-byte header and its own CRC. The 6-byte record header
 * carries a CRC over the whole file. The tests check the lead ids and sample values, CRC failures
 * at both levels and missing required sections. Every multibyte value is written little-endian
 * through put.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.prirefen.ecg.alg.helper.ScpHelper;
import com.prirefen.ecg.connector.EcgLead;
import com.prirefen.ecg.scp.enums.LeadId;
import com.prirefen.ecg.scp.exceptions.IncorrectCrcException;
import com.prirefen.ecg.scp.exceptions.MissingSectionException;
import com.prirefen.ecg.scp.factory.ScpFormat;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.Test;

/** Reads SCP records laid out as the app writes them (AnalysisUtil.getSCP): sections 0, 1, 3, 6. */
public class ScpReadingTest {

    /**
     * Lead order matching the lead numbers 1 to 8 that scp writes into section 3.
     */
    private static final LeadId[] LEADS = {LeadId.I, LeadId.II, LeadId.V1, LeadId.V2, LeadId.V3, LeadId.V4, LeadId.V5, LeadId.V6};
    private static final int N = 1000;

    private static short sample(int lead, int i) {
        // A sawtooth per lead: lead l starts at (l+1)*100 and drops 40 per sample, repeating every
        // 50 samples. For lead 0, sample 3 is 100 - 120 = -20.
        return (short) ((lead + 1) * 100 - (i % 50) * 40);
    }

    private static final short[][] SAMPLES = new short[8][N];

    static {
        for (int l = 0; l < 8; l++) {
            for (int i = 0; i < N; i++) {
                SAMPLES[l][i] = sample(l, i);
            }
        }
    }

    /** CRC-CCITT (0x1021, init 0xFFFF) of bytes 2.., stored low byte first, as the app's CRCCITT. */
    private static void crc(byte[] b) {
        // crc is never masked to 16 bits, but bits above 15 never feed back, so storing the low
        // two bytes gives the 16-bit result. Skipping bytes 0 and 1 lets a second call refresh a
        // CRC already stored.
        int crc = 0xFFFF;
        for (int i = 2; i < b.length; i++) {
            crc ^= (b[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        b[0] = (byte) crc;
        b[1] = (byte) (crc >> 8);
    }

    /**
     * Writes the low n bytes of v at off, lowest byte first.
     */
    private static void put(byte[] b, int off, long v, int n) {
        for (int i = 0; i < n; i++) {
            b[off + i] = (byte) (v >> (8 * i));
        }
    }

    /**
     * Layout: CRC at 0, id at 2, total length including the header at 4, bytes 8 and 9 set to 13,
     * and the body from 16. The CRC is computed last, over everything after it.
     */
    private static byte[] section(int id, byte[] body) {
        byte[] s = new byte[16 + body.length];
        put(s, 2, id, 2);
        put(s, 4, s.length, 4);
        s[8] = 13;
        s[9] = 13;
        System.arraycopy(body, 0, s, 16, body.length);
        crc(s);
        return s;
    }

    /**
     * A tag byte, a two-byte length lowest byte first, then the value.
     */
    private static void field(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(tag);
        out.write(value.length);
        out.write(value.length >> 8);
        out.write(value, 0, value.length);
    }

    /** The app's record of 8 leads (samples in 500 nV units) with those of sections 1, 3 and 6 that are named. */
    public static byte[] scp(short[][] samples, int... ids) {
        // The length of lead 0 is used for every lead, so all rows of samples must be that long.
        int n = samples[0].length;
        ByteArrayOutputStream s1 = new ByteArrayOutputStream();
        field(s1, 2, "Live_stream_patient\0".getBytes());
        byte[] device = new byte[50];
        device[7] = -1;
        System.arraycopy("MTRAC".getBytes(), 0, device, 8, 5);
        device[14] = 13;
        device[15] = (byte) 0xA0;
        device[16] = -1;
        device[17] = -16;
        device[35] = 5;
        System.arraycopy("10".getBytes(), 0, device, 36, 2);
        System.arraycopy("M-TRACE".getBytes(), 0, device, 42, 7);
        field(s1, 14, device);
        field(s1, 25, new byte[]{(byte) 0xE8, 0x07, 5, 17});
        field(s1, 26, new byte[]{10, 20, 30});
        // A final field with tag 0xFF and zero length follows the others.
        s1.write(new byte[]{-1, 0, 0, 0}, 0, 4);

        // Section 3 holds 8 in byte 0 and 4 in byte 1. Then come 9 bytes per lead: start sample 1,
        // end sample n and the lead number l+1.
        byte[] s3 = new byte[2 + 9 * 8];
        s3[0] = 8;
        s3[1] = 4;
        // Section 6 holds 500 in bytes 0-1 and 2000 in 2-3. A 2-byte count of 2n per lead follows,
        // 16 bytes for 8 leads, then the samples from byte 22, one lead after another.
        byte[] s6 = new byte[6 + 16 + 8 * 2 * n];
        put(s6, 0, 500, 2);
        put(s6, 2, 2000, 2);
        for (int l = 0; l < 8; l++) {
            put(s3, 2 + 9 * l, 1, 4);
            put(s3, 6 + 9 * l, n, 4);
            s3[10 + 9 * l] = (byte) (l + 1);
            put(s6, 6 + 2 * l, 2 * n, 2);
            for (int i = 0; i < n; i++) {
                put(s6, 22 + 2 * (l * n + i), samples[l][i], 2);
            }
        }
        // Indexed by section id. Sections not listed in ids stay null and get a zero length and
        // offset in section 0.
        byte[][] sections = new byte[12][];
        for (int id : ids) {
            sections[id] = section(id, id == 1 ? s1.toByteArray() : id == 3 ? s3 : s6);
        }
        // Section 0 is a header plus 12 entries of 10 bytes, each holding an id, a length and an
        // offset, filled in below.
        byte[] s0 = new byte[136];
        put(s0, 4, 136, 4);
        s0[8] = 13;
        s0[9] = 13;
        System.arraycopy("SCPECG".getBytes(), 0, s0, 10, 6);
        sections[0] = s0;
        // Offsets count from 1 at the start of the file. The first section after the 6-byte record
        // header therefore sits at offset 7.
        int offset = 7;
        for (int i = 0; i < 12; i++) {
            put(s0, 16 + 10 * i, i, 2);
            if (sections[i] != null) {
                put(s0, 18 + 10 * i, sections[i].length, 4);
                put(s0, 22 + 10 * i, offset, 4);
                offset += sections[i].length;
            }
        }
        crc(s0);
        // The file length is 6 header bytes plus all sections, which is the final offset minus 1.
        byte[] file = new byte[offset - 1];
        // Record header: CRC at 0 and file length at 2, with the CRC computed after every section
        // is in place.
        put(file, 2, file.length, 4);
        int pos = 6;
        for (byte[] s : sections) {
            if (s != null) {
                System.arraycopy(s, 0, file, pos, s.length);
                pos += s.length;
            }
        }
        crc(file);
        return file;
    }

    @Test
    public void readsTheAppsRecordingAsEightLeadsInMicrovolts() throws Exception {
        List<EcgLead> leads = ScpHelper.getLeadDataList(scp(SAMPLES, 1, 3, 6), ScpFormat.DEFAULT).getListLeadData();

        assertEquals(8, leads.size());
        for (int l = 0; l < 8; l++) {
            EcgLead lead = leads.get(l);
            assertEquals(LEADS[l], lead.getLead());
            assertEquals(500.0, lead.getFrequency(), 0.0);
            assertEquals(N, lead.getEcgDatas().size());
            // 500 nV a unit: a stored 2000 (1 mV from the device) reads as 1000 uV
            for (int i = 0; i < N; i += 37) {
                assertEquals(sample(l, i) * 0.5, lead.getEcgDatas().get(i).value, 1e-9);
            }
        }
    }

    @Test
    public void brokenCrcIsRejected() {
        byte[] file = scp(SAMPLES, 1, 3, 6);
        // Flips a bit near the end, inside section 6, the last section, so the record CRC is the
        // first check to fail.
        file[file.length - 3] ^= 1;
        assertThrows(IncorrectCrcException.class, () -> ScpHelper.getLeadDataList(file, ScpFormat.DEFAULT));
        // record CRC mended, so the section 6 CRC is the one that fails
        crc(file);
        assertThrows(IncorrectCrcException.class, () -> ScpHelper.getLeadDataList(file, ScpFormat.DEFAULT));
    }

    @Test
    public void missingRequiredSectionIsRejected() {
        // Each call leaves out one of sections 3, 6 and 1 in turn, and each absence is refused.
        assertThrows(MissingSectionException.class, () -> ScpHelper.getLeadDataList(scp(SAMPLES, 1, 6), ScpFormat.DEFAULT));
        assertThrows(MissingSectionException.class, () -> ScpHelper.getLeadDataList(scp(SAMPLES, 1, 3), ScpFormat.DEFAULT));
        assertThrows(MissingSectionException.class, () -> ScpHelper.getLeadDataList(scp(SAMPLES, 3, 6), ScpFormat.DEFAULT));
    }
}
