/*
 * Parses section 1 of an SCP-ECG byte stream, which holds the patient and acquisition fields.
 * parseSectionHeader finds section 1 in the section table, reads its header, checks its CRC, and
 * then walks tag/length/value records until tag 255. While walking, it groups the raw field bytes
 * by tag into a 256-slot array of lists. buildResult then decodes the two device headers first,
 * because the text charset comes from them, and then calls every field reader against that same
 * array. Each single-valued reader goes through readRequiredField, which enforces presence and
 * multiplicity; any exception aborts the whole section, and only the gender and the two device
 * headers end up in the returned ParsedRecord.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.IncorrectCrcException;
import com.prirefen.ecg.scp.exceptions.IncorrectScpDataException;
import com.prirefen.ecg.scp.exceptions.MissingSectionException;
import com.prirefen.ecg.scp.exceptions.OutOfDataRangeException;
import com.prirefen.ecg.scp.exceptions.PatientDataDoubleingException;
import com.prirefen.ecg.scp.exceptions.PatientDataRequiredException;
import com.prirefen.ecg.scp.exceptions.ScpReaderException;
import com.prirefen.ecg.scp.exceptions.UnknownParamException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Implements reading ECG Patient section 1
 */
public class ScpPatientReader implements PatientSectionReader {

    /**
     * Find sectionHeader, check Crc and return records.
     * If crc incorrect throws new {@link IncorrectCrcException}.
     * If section does not exist throws new {@link MissingSectionException}.
     *
     * @param bytes raw data to parse
     * @param sectionsTable SCP sections parsed
     * @return holder with records of this section
     * @throws ScpReaderException
     * @throws UnsupportedEncodingException
     */
    @Override
    public final PatientSection parseSectionHeader(byte[] bytes, final SectionIndex[] sectionsTable) throws ScpReaderException, UnsupportedEncodingException {
        // Section 1 is looked up by its id in the table that was already parsed; a null result
        // means the stream has no patient section.
        SectionIndex structure = SectionIndex.findSection(sectionsTable, 1);

        if (structure == null) {
            throw new MissingSectionException("Section 1 - patient data - is not deffined.");
        }

        // The offset is narrowed from long to int, because it is used both as an array position
        // and as the base for the CRC window.
        int sectionOffset = (int) structure.sectionOffset;

        // The reader starts one byte before sectionOffset, and the same reader is reused below, so
        // the tag loop starts exactly where the header read leaves it.
        final ScpBufferReader reader = new ScpBufferReader(bytes, sectionOffset - 1);
        SectionHeader header = SectionHeader.read(reader, false);

        // The CRC window starts two bytes past the reader's start and spans header.length - 2
        // bytes, which is the whole section except its two leading bytes. For example, with
        // sectionOffset 7 and length 100, the reader starts at index 6 and the checked bytes run
        // from index 8 to index 105.
        Crc16Calculator crctemp = new Crc16Calculator(bytes, sectionOffset + 1, ((int) header.length - 2));

        // A mismatch stops parsing before any field is read, so a corrupted section never yields
        // partial patient data.
        if (crctemp.crc != header.crc) {
            throw new IncorrectCrcException("Incorrect crc sum of section 1.");
        }

        // Slots are indexed directly by tag number (0 to 255). A slot stays null until its tag
        // appears, and then it collects every occurrence in file order.
        final ByteArrayList[] structb = new ByteArrayList[256];

        // Tag 255 terminates the section
        while (true) {
            // Tag 255 is checked before the range test, so the terminator is consumed without
            // reading a length or creating a slot.
            short tag = reader.readUInt8();
            if (tag == 255) {
                break;
            } else {
                // This guards the array index; any tag that gets past it addresses a valid slot.
                if (tag < 0 || tag >= structb.length) {
                    throw new IncorrectScpDataException("Incorrect tag value in section 1.");
                }
                // A negative length would make readBytes meaningless, so it is rejected here
                // rather than left to fail later.
                int length = reader.readInt();
                if (length < 0) {
                    throw new IncorrectScpDataException("Incorrect field length in section 1.");
                }
                byte[] data = reader.readBytes(length);
                ByteArrayList list = structb[tag];

                // Lists are created lazily, so absent tags remain null. The readers rely on this:
                // readRequiredField treats null as missing, and the multi-line readers return null
                // for it.
                if (list == null) {
                    list = new ByteArrayList();
                    structb[tag] = list;
                }

                // Repeated tags are appended rather than overwritten. Tags 13, 30 and 35 may
                // legitimately repeat, while the single-valued readers reject a list of size
                // greater than one.
                list.add(data);
            }
        }
        ParsedRecord records = buildResult(structb);

        return new PatientSection(records);
    }


    /**
     * Reads records from ByteArrayList and sends it to ParsedRecords.
     *
     * @param structb bucket of {@link ByteArrayList}s
     * @return wrapper of parsed patient data
     * @throws PatientDataDoubleingException
     * @throws UnsupportedEncodingException
     * @throws PatientDataRequiredException
     * @throws OutOfDataRangeException
     * @throws IncorrectScpDataException
     * @throws UnknownParamException
     */
    protected ParsedRecord buildResult(final ByteArrayList[] structb) throws PatientDataDoubleingException,
            UnsupportedEncodingException, PatientDataRequiredException, OutOfDataRangeException,
            IncorrectScpDataException, UnknownParamException {

        // Both device headers are decoded with a null encoding because the charset is not known
        // yet. Tag 14 is required, so acquiringDevice is non-null whenever this call returns.
        EcgHeader acquiringDevice = readAcquiringDevice(structb, null);
        EcgHeader analyzingDevice = readAnalyzingDevice(structb, null);
        // The analyzing device (tag 15) takes precedence when present; otherwise the acquiring
        // device supplies the charset name. This is why the text fields below must be read after
        // the two device calls.
        String eDef = (analyzingDevice != null ? analyzingDevice.facility : acquiringDevice.facility).charsetName;
        // Each of these readers validates presence, multiplicity and value ranges, and throws on
        // bad data. Their decoded values are not placed in the returned record.
        readLastName(structb, eDef);
        readFirstName(structb, eDef);
        readPatientId(structb, eDef);
        readSecondLastName(structb, eDef);
        readAge(structb);
        readBirthDate(structb);
        readHeight(structb);
        readWeight(structb);

        // Gender is the only patient field kept; it is null when tag 8 is absent.
        Gender gender = readSex(structb);
        readRace(structb);
        readSystolicPressure(structb);
        readDiastolicPressure(structb);
        readAdditionalLines(structb, eDef);
        readAcquiringInstitution(structb, eDef);
        readAnalyzingInstitution(structb, eDef);
        readAcquiringDepartment(structb, eDef);
        readAnalyzingDepartment(structb, eDef);
        readReferringPhysician(structb, eDef);
        readConfirmingPhysician(structb, eDef);
        readTechnician(structb, eDef);
        readRoom(structb, eDef);
        readStatCode(structb);
        // This call makes tags 25 (date) and 26 (time) mandatory, so a section without them fails
        // here even though the result is not kept.
        readAcquisitionTime(structb);
        readBaselineFilter(structb);
        readLowPassFilter(structb);
        readFilterBitmap(structb);
        readFreeTextLines(structb, eDef);
        readSequenceNumber(structb, eDef);
        readElectrodeConfig(structb);
        readDateTimeZone(structb, eDef);
        readComments(structb, eDef);

        // Together with the device headers, the gender is the entire product of the section.
        return new ParsedRecord(gender, acquiringDevice, analyzingDevice);
    }

    public static String readLastName(final ByteArrayList[] bucketArray,
                                final String encoding) throws PatientDataDoubleingException,
            PatientDataRequiredException, UnsupportedEncodingException, IncorrectScpDataException,
            OutOfDataRangeException {
        byte[] bd;
        // Tag 0 is optional, so an absent last name yields null instead of an exception.
        if ((bd = readRequiredField(bucketArray[0], "Patient last name", false)) != null) {
            return ScpBytes.decodeText(bd, encoding);
        }
        return null;
    }

    public static String readFirstName(final ByteArrayList[] bucketArray,
                                 final String encoding) throws
            PatientDataDoubleingException, PatientDataRequiredException,
            UnsupportedEncodingException, IncorrectScpDataException,
            OutOfDataRangeException {
        byte[] bd;
        if ((bd = readRequiredField(bucketArray[1], "Patient first name", false)) != null) {
            return ScpBytes.decodeText(bd, encoding);
        }
        return null;
    }

    public static String readPatientId(final ByteArrayList[] bucketArray,
                                 final String encoding) throws PatientDataDoubleingException,
            PatientDataRequiredException, UnsupportedEncodingException, IncorrectScpDataException,
            OutOfDataRangeException {
        // Tag 2 is read as required: readRequiredField throws when it is absent, so bytes is never
        // null here.
        byte[] bytes = readRequiredField(bucketArray[2], "Patient ID", true);

        return ScpBytes.decodeText(bytes, encoding);
    }

    public static String readSecondLastName(final ByteArrayList[] bucketArray,
                                      final String encoding) throws PatientDataDoubleingException,
            PatientDataRequiredException, UnsupportedEncodingException, IncorrectScpDataException,
            OutOfDataRangeException {
        byte[] bd;
        if ((bd = readRequiredField(bucketArray[3], "Patient second last name", false)) != null) {
            return ScpBytes.decodeText(bd, encoding);
        }

        return null;
    }

    public static ValueWithUnit readAge(final ByteArrayList[] bucketArray) throws
            PatientDataDoubleingException, PatientDataRequiredException, OutOfDataRangeException,
            UnknownParamException {
        byte[] data;
        if ((data = readRequiredField(bucketArray[4], "Patient age", false)) != null) {
            // Layout: an unsigned 16-bit value in bytes 0 and 1, then a unit code in byte 2 that
            // AgeUnit.fromValue maps to an enum.
            int len = ScpBytes.readUInt16(data, 0);
            AgeUnit units = AgeUnit.fromValue(ScpBytes.readUInt8(data, 2));
            return new ValueWithUnit(len, units);
        }
        return null;
    }

    public static Calendar readBirthDate(final ByteArrayList[] bucketArray) throws PatientDataDoubleingException,
            PatientDataRequiredException, OutOfDataRangeException, IncorrectScpDataException {
        byte[] data;
        if ((data = readRequiredField(bucketArray[5], "Patient birth date", false)) != null) {
            int year = ScpBytes.readUInt16(data, 0);
            int month = ScpBytes.readUInt8(data, 2);
            short day = ScpBytes.readUInt8(data, 3);

            // An all-zero date is accepted and built directly, bypassing the month and day checks
            // that would otherwise reject it.
            if (year == 0 && month == 0 && day == 0) {
                return new GregorianCalendar(0, 0, 0);
            } else {
                if (month > 0 && month <= 12) {
                    if (day > 0 && day <= 31) {
                        // SCP months are 1-based while Calendar months are 0-based, hence the
                        // pre-decrement; year 1980, month 3, day 15 becomes
                        // GregorianCalendar(1980, 2, 15), which is 15 March.
                        return new GregorianCalendar(year, --month, day);
                    } else {
                        throw new IncorrectScpDataException("Incorrect birth date day value.");
                    }
                } else {
                    throw new IncorrectScpDataException("Incorrect birth date month value.");
                }
            }
        }

        return null;
    }

    public static ValueWithCategory readHeight(final ByteArrayList[] bucketArray) throws PatientDataDoubleingException,
            PatientDataRequiredException, OutOfDataRangeException, UnknownParamException {
        byte[] data;

        if ((data = readRequiredField(bucketArray[6], "Patient height", false)) != null) {
            // Height uses the same three-byte layout as age: an unsigned 16-bit value followed by
            // a unit byte.
            int value = ScpBytes.readUInt16(data, 0);
            HeightUnit units = HeightUnit.fromValue(ScpBytes.readUInt8(data, 2));
            return new ValueWithCategory(value, units);
        }

        return null;
    }

    public static ValueWithSource readWeight(final ByteArrayList[] bucketArray) throws PatientDataDoubleingException,
            PatientDataRequiredException, OutOfDataRangeException, UnknownParamException {
        byte[] data;

        if ((data = readRequiredField(bucketArray[7], "Patient weight", false)) != null) {
            int value = ScpBytes.readUInt16(data, 0);
            WeightUnit units = WeightUnit.fromValue(ScpBytes.readUInt8(data, 2));
            return new ValueWithSource(value, units);
        }

        return null;
    }

    public static Gender readSex(final ByteArrayList[] bucketArray) throws PatientDataDoubleingException,
            PatientDataRequiredException, OutOfDataRangeException, UnknownParamException {
        byte[] data;
        if ((data = readRequiredField(bucketArray[8], "Patient sex", false)) != null) {
            // Sex is a single code byte mapped through Gender.fromValue.
            return Gender.fromValue(ScpBytes.readUInt8(data, 0));
        }
        return null;
    }

    public static PatientRace readRace(final ByteArrayList[] bucketArray) throws PatientDataDoubleingException,
            PatientDataRequiredException, OutOfDataRangeException, UnknownParamException {
        byte[] data;
        if ((data = readRequiredField(bucketArray[9], "Patient race", false)) != null) {
            return PatientRace.fromValue(ScpBytes.readUInt8(data, 0));
        }
        return null;
    }

    public static int readSystolicPressure(final ByteArrayList[] bucketArray) throws
            PatientDataDoubleingException, PatientDataRequiredException, OutOfDataRangeException {
        int result = 0;
        byte[] data;
        // Bucket 11 is read here, and bucket 10 is not read by any reader in this class. An absent
        // field returns 0, which cannot be told apart from an encoded zero.
        if ((data = readRequiredField(bucketArray[11], "Patient systolic blood pressure", false)) != null) {
            result = ScpBytes.readUInt16(data, 0);
        }
        return result;
    }

    public static int readDiastolicPressure(final ByteArrayList[] bucketArray) throws
            PatientDataDoubleingException, PatientDataRequiredException, OutOfDataRangeException {
        int result = 0;
        byte[] data;
        if ((data = readRequiredField(bucketArray[12], "Patient diastolic blood pressure", false)) != null) {
            result = ScpBytes.readUInt16(data, 0);
        }
        return result;
    }

    public static List<String> readAdditionalLines(final ByteArrayList[] bucketArray, final String encoding) throws
            UnsupportedEncodingException, IncorrectScpDataException, OutOfDataRangeException {

        // Additional lines (tag 13) may repeat, so this reader bypasses readRequiredField. Each
        // occurrence becomes one string in file order, and the result is null rather than an empty
        // list when the tag is absent.
        if (bucketArray[13] != null) {
            List<String> list = new ArrayList<>();
            final ByteArrayList bucket14 = bucketArray[13];
            for (byte[] bytes : bucket14) {
                list.add(ScpBytes.decodeText(bytes, encoding));
            }
            return list;
        }
        return null;
    }

    protected EcgHeader readAcquiringDevice(final ByteArrayList[] bucketArray, final String encoding) throws PatientDataDoubleingException,
            PatientDataRequiredException, UnsupportedEncodingException, OutOfDataRangeException,
            IncorrectScpDataException, UnknownParamException {
        // Tag 14 is required; its bytes go to readAnalysisHeader with whatever encoding the caller
        // passes (null from buildResult).
        return readAnalysisHeader(readRequiredField(bucketArray[14], "Machine id acquiring device", true), encoding);
    }

    public final EcgHeader readAnalyzingDevice(final ByteArrayList[] bucketArray, final String encoding)
            throws PatientDataDoubleingException, PatientDataRequiredException,
            UnsupportedEncodingException, OutOfDataRangeException, IncorrectScpDataException,
            UnknownParamException {
        byte[] data;
        // Tag 15 is optional, and its absence returns null; buildResult uses that null to fall
        // back to the acquiring device's charset.
        if ((data = readRequiredField(bucketArray[15], "Machine id analyzing device", false)) !=
                null) {
            return readAnalysisHeader(data, encoding);
        }
        return null;
    }

    public static String readAcquiringInstitution(final ByteArrayList[] bucketArray,
                                            final String encoding) throws
            PatientDataDoubleingException, PatientDataRequiredException,
            UnsupportedEncodingException, IncorrectScpDataException,
            OutOfDataRangeException {
        byte[] data;
        if ((data = readRequiredField(bucketArray[16], "Acquiring institution description", false)) !=
                null) {
            return ScpBytes.decodeText(data, encoding);
        }
        return null;
    }

    public static String readAnalyzingInstitution(final ByteArrayList[] bucketArray,
                                            final String encoding) throws
            PatientDataDoubleingException, PatientDataRequiredException,
            UnsupportedEncodingException, IncorrectScpDataException,
            OutOfDataRangeException {
        byte[] data;
        if ((data = readRequiredField(bucketArray[17], "Analyzing institution description", false)) !=
                null) {
            return ScpBytes.decodeText(data, encoding);
        }
        return null;
    }

    public static String readAcquiringDepartment(final ByteArrayList[] bucketList,
                                           final String encoding) throws PatientDataDoubleingException,
            PatientDataRequiredException, UnsupportedEncodingException,
            IncorrectScpDataException, OutOfDataRangeException {
        byte[] bucket19;

        if ((bucket19 = readRequiredField(bucketList[18], "Acquiring department description", false)) != null) {
            return ScpBytes.decodeText(bucket19, encoding);
        }

        return null;
    }

    public static String readAnalyzingDepartment(final ByteArrayList[] bucketList,
                                           final String encoding) throws PatientDataDoubleingException,
            PatientDataRequiredException, UnsupportedEncodingException,
            IncorrectScpDataException, OutOfDataRangeException {
        byte[] bd;

        if ((bd = readRequiredField(bucketList[19], "Analzying department decription", false)) != null) {
            return ScpBytes.decodeText(bd, encoding);
        }

        return null;
    }

    public static String readReferringPhysician(final ByteArrayList[] bucketArray,
                                          final String encoding) throws PatientDataDoubleingException,
            PatientDataRequiredException, UnsupportedEncodingException,
            IncorrectScpDataException, OutOfDataRangeException {
        byte[] data;
        if ((data = readRequiredField(bucketArray[20], "Referring physican", false)) != null) {
            return ScpBytes.decodeText(data, encoding);
        }

        return null;
    }

    public static String readConfirmingPhysician(final ByteArrayList[] bucketArray,
                                           final String encoding) throws PatientDataDoubleingException,
            PatientDataRequiredException, UnsupportedEncodingException,
            IncorrectScpDataException, OutOfDataRangeException {
        byte[] bytesToParse;
        if ((bytesToParse = readRequiredField(bucketArray[21], "Latest confirming physican",
                false)) != null) {
            return ScpBytes.decodeText(bytesToParse, encoding);
        }

        return null;
    }

    public static String readTechnician(final ByteArrayList[] bucketArray,
                                  final String encoding) throws PatientDataDoubleingException,
            PatientDataRequiredException, UnsupportedEncodingException,
            IncorrectScpDataException, OutOfDataRangeException {
        byte[] data;
        if ((data = readRequiredField(bucketArray[22], "Technician description", false)) != null) {
            return ScpBytes.decodeText(data, encoding);
        }

        return null;
    }

    public static String readRoom(final ByteArrayList[] bucketArray,
                            final String encoding) throws PatientDataDoubleingException,
            PatientDataRequiredException, UnsupportedEncodingException, IncorrectScpDataException,
            OutOfDataRangeException {
        byte[] data;
        if ((data = readRequiredField(bucketArray[23], "Room description", false)) != null) {
            return ScpBytes.decodeText(data, encoding);
        }

        return null;
    }

    public static short readStatCode(final ByteArrayList[] bucketArray) throws
            PatientDataDoubleingException, PatientDataRequiredException, OutOfDataRangeException {
        short result = 0;
        byte[] data;
        if ((data = readRequiredField(bucketArray[24], "Stat code", false)) != null) {
            // data[0] is a signed Java byte, so unlike readUInt8 a stored value of 128 to 255
            // comes out negative.
            result = (short) data[0];
        }
        return result;
    }

    public static Calendar readAcquisitionTime(final ByteArrayList[] bucketArray) throws PatientDataDoubleingException,
            PatientDataRequiredException, OutOfDataRangeException, IncorrectScpDataException {
        byte[] buf;

        // The date layout is an unsigned 16-bit year followed by one byte each for month and day.
        // Both this tag and tag 26 are required.
        buf = readRequiredField(bucketArray[25], "Acquisition date", true);
        int year = ScpBytes.readUInt16(buf, 0);
        short month = ScpBytes.readUInt8(buf, 2);
        short day = ScpBytes.readUInt8(buf, 3);

        // Month must be 1 to 12 and day 1 to 31; the day bound does not depend on the month.
        if (month <= 0 || month > 12) {
            throw new IncorrectScpDataException("Incorrect acquisition month value.");
        }

        if (day <= 0 || day > 31) {
            throw new IncorrectScpDataException("Incorrect acquisition day value.");
        }

        buf = readRequiredField(bucketArray[26], "Acquisition time", true);
        // The time layout is one unsigned byte each for hour, minute and second.
        short hour = ScpBytes.readUInt8(buf, 0);
        short min = ScpBytes.readUInt8(buf, 1);
        short sec = ScpBytes.readUInt8(buf, 2);

        if (hour < 0 || hour > 59) {
            throw new IncorrectScpDataException("Incorrect acquisition hour value.");
        }

        if (min < 0 || min > 59) {
            throw new IncorrectScpDataException("Incorrect acquisition minute value.");
        }

        if (sec < 0 || sec > 59) {
            throw new IncorrectScpDataException("Incorrect acquisition second value.");
        }

        // The month is converted to 0-based for Calendar; date 2001-07-04 with time 09:30:15
        // becomes GregorianCalendar(2001, 6, 4, 9, 30, 15).
        return new GregorianCalendar(year, month - 1, day, hour, min, sec);
    }

    public static int readBaselineFilter(final ByteArrayList[] bucketArray) throws
            PatientDataDoubleingException, PatientDataRequiredException, OutOfDataRangeException {
        int result = 0;
        byte[] data;
        // An unsigned 16-bit value is read from the start of tag 27; it is 0 when absent.
        if ((data = readRequiredField(bucketArray[27], "Baseline filter", false)) != null) {
            result = ScpBytes.readUInt16(data, 0);
        }
        return result;
    }

    public static int readLowPassFilter(final ByteArrayList[] bucketArray) throws
            PatientDataDoubleingException, PatientDataRequiredException, OutOfDataRangeException {
        int result = 0;
        byte[] data;
        if ((data = readRequiredField(bucketArray[28], "Low pass filter", false)) != null) {
            result = ScpBytes.readUInt16(data, 0);
        }
        return result;
    }

    public static SectionHolder readFilterBitmap(final ByteArrayList[] bucketArray)
            throws PatientDataDoubleingException, PatientDataRequiredException,
            OutOfDataRangeException {
        SectionHolder bitmap = null;
        byte[] buf;

        if ((buf = readRequiredField(bucketArray[29], "Filter bit map", false)) != null) {
            // The filter bitmap starts at byte 0 of tag 29 and is wrapped in a SectionHolder; the
            // result stays null when absent.
            bitmap = new SectionHolder(ScpBytes.readBitmap(buf, 0));
        }

        return bitmap;
    }

    public static List<String> readFreeTextLines(final ByteArrayList[] bucketArray,
                                            final String encoding) throws
            UnsupportedEncodingException, IncorrectScpDataException, OutOfDataRangeException {

        // Free text (tag 30) is repeatable like tag 13: one string per occurrence, or null when
        // absent.
        if (bucketArray[30] != null) {
            List<String> list = new ArrayList<>();
            final ByteArrayList bucket31 = bucketArray[30];

            for (byte[] bytes : bucket31) {
                list.add(ScpBytes.decodeText(bytes, encoding));
            }
            return list;
        }
        return null;
    }

    public static String readSequenceNumber(final ByteArrayList[] bucketArray,
                                      final String encoding) throws PatientDataDoubleingException,
            PatientDataRequiredException, UnsupportedEncodingException, IncorrectScpDataException,
            OutOfDataRangeException {
        String result = null;
        byte[] data;

        // Tag 31 is decoded as text with the section charset; bucket 32 is skipped and the next
        // reader uses 33.
        if ((data = readRequiredField(bucketArray[31], "Sequence number", false)) != null) {
            result = ScpBytes.decodeText(data, encoding);
        }

        return result;
    }

    public static ChannelPair readElectrodeConfig(final ByteArrayList[] bucketArray) throws PatientDataDoubleingException,
            PatientDataRequiredException, OutOfDataRangeException, UnknownParamException {
        byte[] data;
        if ((data = readRequiredField(bucketArray[33], "Electrode configuration code", false)) != null) {
            // Two code bytes are read: byte 0 is mapped by ElectrodeCode and byte 1 by
            // ElectrodeCodeSecondary, so the field needs at least two bytes.
            ElectrodeCode code11 = ElectrodeCode.fromValue(ScpBytes.readUInt8(data, 0));
            ElectrodeCodeSecondary codeSecond12 = ElectrodeCodeSecondary.fromValue(ScpBytes.readUInt8(data, 1));
            return new ChannelPair(code11, codeSecond12);
        }
        return null;
    }

    protected ScpCodeKey readDateTimeZone(final ByteArrayList[] bucketArray,
                                         final String encoding) throws PatientDataDoubleingException,
            PatientDataRequiredException, UnsupportedEncodingException,
            OutOfDataRangeException, IncorrectScpDataException {
        ScpCodeKey timeZone = null;
        byte[] buf;

        if ((buf = readRequiredField(bucketArray[34], "Date time zone", false)) != null) {
            // The time difference is signed 16-bit, so offsets west of the reference can be
            // negative. The zone code at bytes 2 and 3 is unsigned.
            short timeDiff = ScpBytes.readInt16(buf, 0);
            int tmzCode = ScpBytes.readUInt16(buf, 2);
            // The zone name fills the rest of the field; a 10-byte field gives 6 bytes of text
            // starting at byte 4.
            String name = ScpBytes.readText(buf, 4, buf.length - 4, encoding, true);
            timeZone = new ScpCodeKey(timeDiff, tmzCode, name);
        }

        return timeZone;
    }

    public static List<String> readComments(final ByteArrayList[] bucketArray, final String encoding)
            throws UnsupportedEncodingException, IncorrectScpDataException,
            OutOfDataRangeException {
        // Comments (tag 35) are repeatable: one string per occurrence, or null when absent.
        if (bucketArray[35] != null) {
            List<String> list = new ArrayList<>();
            final ByteArrayList bucket36 = bucketArray[35];

            for (byte[] bytes : bucket36) {
                list.add(ScpBytes.decodeText(bytes, encoding));
            }
            return list;
        }

        return null;
    }

    protected EcgHeader readAnalysisHeader(byte[] bytes, String encoding)
            throws UnsupportedEncodingException, OutOfDataRangeException, IncorrectScpDataException,
            UnknownParamException {
        // The fixed part of the device header begins with three unsigned 16-bit values at bytes 0,
        // 2 and 4, followed by two enum code bytes at 6 and 7.
        int tdep = ScpBytes.readUInt16(bytes, 0);
        int grev = ScpBytes.readUInt16(bytes, 2);
        int acqCode = ScpBytes.readUInt16(bytes, 4);
        ScpTypeA stype = ScpTypeA.fromValue(ScpBytes.readUInt8(bytes, 6));
        ScpTypeB noteType = ScpTypeB.fromValue(ScpBytes.readUInt8(bytes, 7));
        // The machine id occupies the fixed 6-byte span at bytes 8 to 13 and is always decoded as
        // ASCII, regardless of the encoding argument.
        String machineId = ScpBytes.readText(bytes, 8, 6, "ascii", true);
        short patientHeight = ScpBytes.readUInt8(bytes, 14);
        short patientWeight = ScpBytes.readUInt8(bytes, 15);
        // The EncodingInfo combines the code byte at 16 with the caller's encoding, which is null
        // when called from buildResult.
        EncodingInfo encodingInfo = new EncodingInfo(ScpBytes.readUInt8(bytes, 16), encoding);
        // The raw status byte is passed unchanged; its bits are interpreted by StatusFlags.
        StatusFlags statFlags = new StatusFlags(bytes[17]);
        ReportType reportType = ReportType.fromValue(ScpBytes.readUInt8(bytes, 18));
        // Bytes 19 to 34 are not read. The variable-length part starts at byte 35 with a one-byte
        // length prefix for the analysing program revision.
        int offset = 35;
        short len = ScpBytes.readUInt8(bytes, offset);

        // A zero-length revision is rejected, so at least one text byte must follow the prefix.
        if (len == 0) {
            throw new IncorrectScpDataException("Incorrect analysing program revision number.");
        }
        String arev = ScpBytes.readText(bytes, offset + 1, len, "ascii", true);
        // The cursor skips the prefix byte and then the text; with len 4 it moves from 35 to 40,
        // where the first NUL-terminated field begins.
        offset += 1;
        offset += len;
        final byte[] b1 = ScpBytes.readNulTerminated(bytes, offset);
        String diagProgId = ScpBytes.decodeText(b1, "ascii");
        // The cursor advances by b1.length, which counts the field's NUL, so each read starts at
        // the next field.
        offset += b1.length;
        final byte[] b2 = ScpBytes.readNulTerminated(bytes, offset);
        String diagRevId = ScpBytes.decodeText(b2, "ascii");
        offset += b2.length;
        final byte[] b3 = ScpBytes.readNulTerminated(bytes, offset);
        String dbVersion = ScpBytes.decodeText(b3, "ascii");
        offset += b3.length;
        // This is the last field, so the offset is not advanced further; any bytes after it are
        // ignored.
        final byte[] b4 = ScpBytes.readNulTerminated(bytes, offset);
        String diagDbVersion = ScpBytes.decodeText(b4, "ascii");
        return new EcgHeader(tdep, grev, acqCode, stype, noteType, machineId, patientHeight, patientWeight, encodingInfo, statFlags, reportType, arev, diagProgId, diagRevId, dbVersion, diagDbVersion);
   }

    /**
     * Read and check if field is multiplicated and also required.
     *
     * @param structp    list of subarrays containing field
     * @param fieldName  name of field
     * @param iAmObliged is field required
     * @return the single field value, or null if it is absent and not required
     * @throws PatientDataDoubleingException
     * @throws PatientDataRequiredException
     */
    public static byte[] readRequiredField(final ByteArrayList structp, final String fieldName,
                                       final boolean iAmObliged) throws PatientDataDoubleingException,
            PatientDataRequiredException {
        byte[] requesteddata;
        // A null slot (tag never seen) and an empty list are both treated as absent.
        if (structp == null || structp.size() == 0) {
            // Only required fields throw on absence; optional fields return null, which every
            // single-valued reader tests before decoding.
            if (iAmObliged) {
                throw new PatientDataRequiredException(fieldName + " is required.");
            } else {
                return null;
            }
        }

        // Duplicates are rejected whether or not the field is required, so an optional field that
        // appears twice still fails.
        if (structp.size() > 1) {
            throw new PatientDataDoubleingException(fieldName + " can not be multiplicated.");
        }

        // Exactly one occurrence remains, and its raw bytes are returned without any decoding.
        requesteddata = structp.get(0);
        return requesteddata;
    }
}
