/*
 * Parses section 8 of an SCP buffer. It finds the section through the index, checks its CRC and
 * its checksum status byte, then reads a timestamp and a count of statements. Each statement is a
 * code, a length and text decoded with the caller's encoding, and the statements are then sorted.
 * Returns null when the index lists no section 8, otherwise a new UnusedSectionO; any format
 * problem surfaces as an exception.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.IncorrectCrcException;
import com.prirefen.ecg.scp.exceptions.IncorrectScpDataException;
import com.prirefen.ecg.scp.exceptions.OutOfDataRangeException;
import com.prirefen.ecg.scp.exceptions.ScpReaderException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Parser of section 8. It reads the statements from the buffer and returns
 * an empty section object.
 */
public class LeadMeasurementReader implements TextSectionReader {
    @Override
    public final UnusedSectionO parseSectionWithEncoding(final byte[] scpData,
            final SectionIndex[] indexes, final String encoding) throws ScpReaderException,
            UnsupportedEncodingException {
        SectionIndex currentSectionIdx = SectionIndex.findSection(indexes, 8);
        if (currentSectionIdx == null) {
            return null;
        }
        int currentSectionOffset = (int) currentSectionIdx.sectionOffset;
        ScpBufferReader reader = new ScpBufferReader(scpData, currentSectionOffset - 1);
        SectionHeader header = SectionHeader.read(reader, false);
        // The CRC covers header.length - 2 bytes, starting two bytes after where the reader
        // starts, so the first two bytes of the section are left out.
        Crc16Calculator crcCalc = new Crc16Calculator(scpData, currentSectionOffset + 1, (int) header.length
                - 2);

        if (crcCalc.crc != header.crc) {
            throw new IncorrectCrcException("Incorrect crc sum of section 8.");
        }

        short checksumStatus = reader.readUInt8();
        ScpChecksum.validate(checksumStatus);

        Calendar timestamp = readDate(reader);

        short itemsCount = reader.readUInt8();
        // Zero statements are allowed and give an empty array.
        if (itemsCount < 0) {
            throw new IncorrectScpDataException("Incorrect number of statements in section 8.");
        }
        TextEntry[] pairs = new TextEntry[itemsCount];
        for (int i = 0; i < itemsCount; i++) {
            short statementCode = reader.readUInt8();
            int statementLength = reader.readInt();
            // A statement may not claim more bytes than the whole section. A length of 0 yields an
            // empty byte array to decode.
            if (statementLength < 0 || statementLength > header.length) {
                throw new IncorrectScpDataException("Incorrect statement length in section 8.");
            }
            byte[] codedStatement = reader.readBytes(statementLength);

            String statementString = ScpBytes.decodeString(codedStatement, encoding);

            pairs[i] = new TextEntry(statementCode, statementString);
        }

        // Statements are put in StatementComparator order before their texts are collected.
        Arrays.sort(pairs, StatementComparator.getComparator());

        List<String> statements = new ArrayList<String>();
        for (int i = 0; i < itemsCount; i++) {
            statements.add(pairs[i].text);
        }

        UnusedSectionO lmSection = new UnusedSectionO();
        return lmSection;
    }

    /**
     * Reads ECG date.
     * @param reader Contains buffer and buffer position
     * @return ECG date
     */
    protected Calendar readDate(ScpBufferReader reader) throws OutOfDataRangeException,
            IncorrectScpDataException {
        // Protected, so a subclass can change how the date is read.
        return ScpBytes.readCalendar(reader);
    }
}
