/*
 * Finds the section with id 11 in the index, checks its CRC, reads a status byte, skips a trailer
 * and reads the statement entries, then returns an empty ScpResultSection. A null result means the
 * index has no usable entry for that id.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.IncorrectCrcException;
import com.prirefen.ecg.scp.exceptions.ScpReaderException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Parser for the statement section (section id 11).
 * Checks the section CRC and reads the interpretation statements.
 */
public final class Section0Parser implements BinaryDataReader {

    @Override
    public final ScpResultSection parseSectionIo(byte[] ioData, SectionIndex[] table)
            throws ScpReaderException, IOException {
        final SectionIndex section = SectionIndex.findSection(table, 11);
        if (null == section) {
            return null;
        }
        final int sectionOffset = (int) section.sectionOffset;
        // The reader starts one byte before sectionOffset, treating it as 1-based; the CRC range
        // below likewise starts at sectionOffset + 1, just past the two CRC bytes.
        final ScpBufferReader buffer = new ScpBufferReader(ioData, sectionOffset - 1);
        final SectionHeader header = SectionHeader.read(buffer, false);
        // Covers the section minus its own two CRC bytes, e.g. offset 101 and length 50 check the
        // 48 bytes 102 to 149.
        final Crc16Calculator crcCalc = new Crc16Calculator(ioData, sectionOffset + 1, (int) header.length - 2);
        if (crcCalc.crc != header.crc)
            throw new IncorrectCrcException("Incorrect crc sum of section 0.");

        // Reads the status byte through ResultStatus.fromValue, which moves the cursor past it.
        ResultStatus.fromValue(buffer.readUInt8());
        ScpBytes.skipTrailer(buffer);
        readStatements(buffer);
        return new ScpResultSection();
    }

    private static List<Statement> readStatements(ScpBufferReader buffer) throws ScpReaderException {
        // One count byte, then per entry a tag byte, a two-byte length and a type byte.
        final short count = buffer.readUInt8();
        final ArrayList<StatementEntry> entries = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            final short tag = buffer.readUInt8();
            final int length = buffer.readInt();
            final StatementType type = StatementType.fromValue(buffer.readUInt8());
            ArrayList<byte[]> lines = new ArrayList<>();
            if (type == StatementType.CODED_STATEMENT) {
                // zero bytes separate the lines
                final ByteArrayOutputStream lineBuffer = new ByteArrayOutputStream();
                // Starting j at 4 reads length - 4 bytes after the type byte; each zero byte
                // closes a line, and bytes after the last zero are not added as a line.
                for (int j = 4; j < length; j++) {
                    final byte b = buffer.readByte();
                    if (0 == b) {
                        lines.add(lineBuffer.toByteArray());
                        lineBuffer.reset();
                    } else {
                        lineBuffer.write(b);
                    }
                }
                try {
                    lineBuffer.close();
                } catch (IOException e) {
                    throw new ScpReaderException(e.toString());
                }
            } else {
                // Other types read length - 5 bytes; a length below 5 makes readBytes throw
                // OutOfDataRangeException.
                final byte[] bytes = buffer.readBytes(length - 5);
                lines.add(bytes);
            }
            final Statement stmt = new Statement();
            entries.add(new StatementEntry(tag, stmt));
        }
        // Collections.sort is stable, so entries with equal tags keep their read order.
        Collections.sort(entries, StatementComparator.getComparator());
        final List<Statement> statements = new ArrayList<>();
        for (final StatementEntry entry : entries) {
            statements.add(entry.statement);
        }
        return statements;
    }
}
