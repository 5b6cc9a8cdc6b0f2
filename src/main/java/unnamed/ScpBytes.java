/*
 * Reads little-endian values from raw SCP bytes with a bounds check before every access, decodes
 * fixed and NUL-terminated text, builds report dates, and turns a decoded record's rhythm arrays
 * into scaled leads. Most readers funnel into byteAt, wordAt, dwordAt and readText, so range
 * checks and byte order live in one place, and the alias names only delegate.
 */
package unnamed;

import com.prirefen.ecg.connector.EcgLead;
import com.prirefen.ecg.scp.exceptions.IncorrectScpDataException;
import com.prirefen.ecg.scp.exceptions.OutOfDataRangeException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Static helpers of the SCP readers: little-endian byte access, the section 1 field readers and
 * the conversion of a decoded record into leads. The several names of one reading come from the
 * reader versions that call them.
 */
public final class ScpBytes {

    private ScpBytes() {
    }

    /** Throws when {@code offset} does not lie inside data of {@code length} bytes. */
    public static void checkRange(int length, int offset) throws OutOfDataRangeException {
        // Checks one position against a length; the private overload below checks a whole span of
        // bytes instead.
        if (offset < 0 || offset >= length) {
            throw new OutOfDataRangeException("Out of data range.");
        }
    }

    private static void checkRange(byte[] data, int offset, int size) throws OutOfDataRangeException {
        // Comparing offset with data.length - size avoids the int overflow that offset + size
        // could hit; offset 10 with size 4 in 12 bytes fails, since 10 > 8.
        if (offset < 0 || size < 0 || offset > data.length - size) {
            throw new OutOfDataRangeException("Out of data range.");
        }
    }

    public static byte byteAt(byte[] data, int offset) throws OutOfDataRangeException {
        checkRange(data, offset, 1);
        return data[offset];
    }

    /** One unsigned byte. */
    public static short shortAt(byte[] data, int offset) throws OutOfDataRangeException {
        // Masking with 0xFF undoes sign extension, so byte 0xF0 gives 240, not -16.
        return (short) (byteAt(data, offset) & 0xFF);
    }

    /** Two bytes, kept as the raw 16-bit pattern (a sample or a table count). */
    public static short unsignedShortAt(byte[] data, int offset) throws OutOfDataRangeException {
        // The cast keeps 16 bits, so bytes FF FF come back as -1; read as an unsigned count, the
        // value needs masking with 0xFFFF.
        return (short) wordAt(data, offset);
    }

    /** Two bytes, unsigned. */
    public static int wordAt(byte[] data, int offset) throws OutOfDataRangeException {
        checkRange(data, offset, 2);
        // Low byte first: bytes 34 12 give 0x1234, and because both bytes are masked the result
        // lies in 0 to 65535.
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }

    /** Four bytes. */
    public static int dwordAt(byte[] data, int offset) throws OutOfDataRangeException {
        checkRange(data, offset, 4);
        // The high word is shifted 16 bits; with its top bit set the int comes out negative, so
        // bytes 00 00 00 80 give Integer.MIN_VALUE.
        return wordAt(data, offset) | wordAt(data, offset + 2) << 16;
    }

    public static short readUInt8(byte[] data, int offset) throws OutOfDataRangeException {
        return shortAt(data, offset);
    }

    public static short readByte(byte[] data, int offset) throws OutOfDataRangeException {
        return shortAt(data, offset);
    }

    public static int readUInt16(byte[] data, int offset) throws OutOfDataRangeException {
        return wordAt(data, offset);
    }

    public static int readInt(byte[] data, int offset) throws OutOfDataRangeException {
        return wordAt(data, offset);
    }

    /** Two bytes, signed. */
    public static short readInt16(byte[] data, int offset) throws OutOfDataRangeException {
        // The cast reinterprets the sign: bytes FE FF give -2.
        return (short) wordAt(data, offset);
    }

    public static short readShort(byte[] data, int offset) throws OutOfDataRangeException {
        return readInt16(data, offset);
    }

    public static byte readBitmap(byte[] data, int offset) throws OutOfDataRangeException {
        return byteAt(data, offset);
    }

    public static boolean readFlag(byte[] data, int offset) throws OutOfDataRangeException {
        return byteAt(data, offset) != 0;
    }

    /** Eight bytes, little-endian. */
    public static double readDouble(byte[] data, int offset) throws OutOfDataRangeException {
        checkRange(data, offset, 8);
        // The low dword is masked so its sign bits cannot spill into the high half; the high
        // dword's sign extension is shifted out by << 32.
        long bits = (dwordAt(data, offset) & 0xFFFFFFFFL) | (long) dwordAt(data, offset + 4) << 32;
        return Double.longBitsToDouble(bits);
    }

    /** Text up to its first NUL byte, or all of it when it has none. */
    public static String decodeText(byte[] data, String encoding) throws UnsupportedEncodingException {
        int end = 0;
        // Scans for the first NUL; with none the whole array is decoded, and an empty array gives
        // an empty string.
        while (end < data.length && data[end] != 0) {
            end++;
        }
        // A null encoding falls back to US-ASCII; an unknown encoding name throws
        // UnsupportedEncodingException.
        return new String(data, 0, end, encoding == null ? "us-ascii" : encoding);
    }

    public static String decodeString(byte[] data, String encoding) throws UnsupportedEncodingException {
        return decodeText(data, encoding);
    }

    public static String readString(byte[] data, String encoding) throws UnsupportedEncodingException {
        return decodeText(data, encoding);
    }

    /**
     * {@code length} bytes from {@code offset}; with {@code toNul} the text ends at its first NUL,
     * otherwise all the bytes are decoded.
     */
    public static String readText(byte[] data, int offset, int length, String encoding, boolean toNul)
            throws OutOfDataRangeException, UnsupportedEncodingException {
        // The span is checked before copying, so a field running past the data throws instead of
        // decoding short.
        checkRange(data, offset, length);
        byte[] field = Arrays.copyOfRange(data, offset, offset + length);
        return toNul ? decodeText(field, encoding) : new String(field, encoding == null ? "us-ascii" : encoding);
    }

    public static String readString(byte[] data, int offset, int length, String encoding, boolean toNul)
            throws OutOfDataRangeException, UnsupportedEncodingException {
        return readText(data, offset, length, encoding, toNul);
    }

    public static String readString(byte[] data, int offset, int length, String encoding)
            throws OutOfDataRangeException, UnsupportedEncodingException {
        return readText(data, offset, length, encoding, false);
    }

    public static String stringAt(byte[] data, int offset, int length, String encoding, boolean toNul)
            throws OutOfDataRangeException, UnsupportedEncodingException {
        return readText(data, offset, length, encoding, toNul);
    }

    public static String stringAt(byte[] data, int offset, int length, String encoding)
            throws OutOfDataRangeException, UnsupportedEncodingException {
        return readText(data, offset, length, encoding, false);
    }

    /**
     * The NUL-terminated run from {@code offset}, the NUL included, so its length is the step to
     * the next field; empty at the end of the data, the rest of the data when no NUL follows.
     */
    public static byte[] readNulTerminated(byte[] data, int offset) {
        // A negative start or one past the data yields an empty run rather than throwing.
        if (offset < 0 || offset >= data.length) {
            return new byte[0];
        }
        int end = offset;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        // end + 1 takes in the NUL: for bytes 'A','B',0,'C' from offset 0 the run is 3 bytes, and
        // min keeps a missing NUL from reading past the end.
        return Arrays.copyOfRange(data, offset, Math.min(end + 1, data.length));
    }

    /** Month 1..12 and day 1..31 are checked; the calendar counts months from 0. */
    public static Calendar toCalendar(int year, int month, int day, int hour, int minute, int second)
            throws IncorrectScpDataException {
        // Only coarse ranges are checked; hours, minutes and seconds pass through, and a day
        // beyond the month's end rolls forward because GregorianCalendar is lenient by default.
        if (month < 1 || month > 12 || day < 1 || day > 31) {
            throw new IncorrectScpDataException("Incorrect date value.");
        }
        return new GregorianCalendar(year, month - 1, day, hour, minute, second);
    }

    /**
     * Date and time of a report (sections 8 and 11): year (2 bytes), month, day, hour, minute,
     * second (1 byte each); null when the date is all zero.
     */
    public static Calendar readCalendar(ScpBufferReader reader) throws OutOfDataRangeException, IncorrectScpDataException {
        int year = reader.readInt();
        short month = reader.readUInt8();
        short day = reader.readUInt8();
        short hour = reader.readUInt8();
        short minute = reader.readUInt8();
        short second = reader.readUInt8();
        // All seven bytes are consumed before this check, so the reader sits after the date even
        // when null is returned; the time fields play no part in it.
        if (year == 0 && month == 0 && day == 0) {
            return null;
        }
        return toCalendar(year, month, day, hour, minute, second);
    }

    /** Skips the report date and time (7 bytes) that follow the confirmation byte of section 11. */
    public static void skipTrailer(ScpBufferReader reader) throws OutOfDataRangeException {
        // Seven is the 2-byte year plus five 1-byte fields, the same layout readCalendar reads.
        reader.skip(7);
    }

    /**
     * One lead per rhythm array, in the order of the lead list: the frequency follows from the
     * sample interval (microseconds), and each sample times the amplitude multiplier (nanovolts)
     * gives microvolts.
     */
    public static List<EcgLead> toLeads(ScpDocument record) {
        RhythmSection rhythm = record.rhythmSection;
        // An interval of 2000 microseconds gives 500 Hz; an interval of 0 gives Infinity, since
        // the division is done in double.
        double frequency = 1000000.0 / rhythm.height;
        // A multiplier of 5000 nanovolts gives 5.0, so a sample of 100 becomes 500 microvolts.
        double toMicroVolts = rhythm.width / 1000.0;
        List<EcgLead> leads = new ArrayList<>();
        for (int i = 0; i < rhythm.rhythmData.size(); i++) {
            LeadData lead = new LeadData();
            // Leads are paired with rhythm arrays by index, so the lead list must have at least as
            // many entries as rhythmData.
            lead.lead = record.leadSection.leads.get(i).lead;
            lead.frequency = frequency;
            lead.samples = new ArrayList<>();
            for (short sample : rhythm.rhythmData.get(i)) {
                Measurement value = new Measurement();
                value.value = sample * toMicroVolts;
                lead.samples.add(value);
            }
            leads.add(lead);
        }
        return leads;
    }
}
