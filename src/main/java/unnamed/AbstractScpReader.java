/*
 * Reads an SCP ECG record from a byte array. It first checks the six-byte record header and its
 * CRC, then walks section 0's table of section ids, lengths and offsets. Each later step looks its
 * section up in that table, checks its bounds and CRC, and hands the bytes either to a reader
 * supplied by the subclass constructor or to a static parse method. Whether section 2 is present
 * decides if a Huffman decoder exists, and that decoder then feeds sections 5 and 6. Section 3's
 * lead list must exist before either of those can be read, and only the patient, lead, rhythm and
 * pacemaker results go into the returned document.
 */
package unnamed;

import com.prirefen.ecg.scp.enums.LeadId;
import com.prirefen.ecg.scp.exceptions.IncorrectCrcException;
import com.prirefen.ecg.scp.exceptions.IncorrectScpDataException;
import com.prirefen.ecg.scp.exceptions.MissingSectionException;
import com.prirefen.ecg.scp.exceptions.NotSupportedException;
import com.prirefen.ecg.scp.exceptions.ScpReaderException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Base SCP reader.
 * <p/>
 * The general parsing logic lives here, while the readers used for the
 * individual sections are supplied by the subclasses.
 */
public abstract class AbstractScpReader implements ScpReader {

    private final HeaderSectionReader headerReader;
    private final PatientSectionReader patientReader;
    private final DefaultHuffmanTables huffmanReader;
    private final ReferenceBeatReader referenceBeatReader;
    private final Section4Reader sectionFourReader;
    /**
     * Parses section 5 into the reference beat section; every concrete reader shown passes a
     * RhythmSectionParser here.
     */
    private final BeatDataReader sectionFiveReader;
    /**
     * Parses section 6, receiving the section 4 result and the section 5 reference beats along
     * with the lead list and decoder.
     */
    private final RhythmDataReader rhythmReader;
    private final Section7Reader amplitudeReader;
    private final TextSectionReader sectionSevenReader;
    private final Section9Reader sectionNineReader;
    private final Section0Reader sectionTenReader;
    private final BinaryDataReader sectionElevenReader;

    protected AbstractScpReader(HeaderSectionReader headerReader,
                                PatientSectionReader patientReader,
                                DefaultHuffmanTables huffmanReader,
                                ReferenceBeatReader referenceBeatReader,
                                Section4Reader sectionFourReader,
                                BeatDataReader sectionFiveReader,
                                RhythmDataReader rhythmReader,
                                Section7Reader amplitudeReader,
                                TextSectionReader sectionSevenReader,
                                Section9Reader sectionNineReader,
                                Section0Reader sectionTenReader,
                                BinaryDataReader sectionElevenReader) {
        this.headerReader = headerReader;
        this.patientReader = patientReader;
        this.huffmanReader = huffmanReader;
        this.referenceBeatReader = referenceBeatReader;
        this.sectionFourReader = sectionFourReader;
        this.sectionFiveReader = sectionFiveReader;
        this.rhythmReader = rhythmReader;
        this.amplitudeReader = amplitudeReader;
        this.sectionSevenReader = sectionSevenReader;
        this.sectionNineReader = sectionNineReader;
        this.sectionTenReader = sectionTenReader;
        this.sectionElevenReader = sectionElevenReader;
    }

    @Override
    public final ScpDocument readRecord(byte data[]) throws ScpReaderException, IOException {

        StatementSection statementsSection;
        LeadListSection leadListSection;
        BeatSection rBeats;
        ReferenceBeatSection referenceBeatSection;
        RhythmSection rhythmSection;
        PacemakerSection pacemakerSection;
        PatientSection patientSection;

        //read the offsets / sizes headers
        ScpBufferReader dataBuffer = new ScpBufferReader(data, 0);

        //read the header
        if (data.length < 6) {
            throw new IncorrectScpDataException("SCP data length is to short.");
        }
        // The first six bytes are the record CRC followed by the record length, which is why
        // shorter input is rejected and section 0 starts at offset 6.
        final int savedCrc = dataBuffer.readInt();
        final long recordLength = dataBuffer.readUnsignedInt();
        // Bytes past recordLength are allowed and ignored, since the CRC below covers only the
        // declared record.
        if (recordLength > (long) data.length) {
            throw new IncorrectScpDataException("SCP data length is less than record length info saved inside data.");
        }
        // The CRC skips its own two bytes: for a recordLength of 1000 it covers bytes 2 through
        // 999, 998 bytes in all.
        final int realCrc = new Crc16Calculator(data, 2, (int) (recordLength - 2L)).crc;
        if (realCrc != savedCrc) {
            throw new IncorrectCrcException("Incorrect crc sum of SCP data");
        }

        //read section 0 that contains information about following sections
        final ScpBufferReader section0Buffer = new ScpBufferReader(data, 6);

        // Section 0 is read at a fixed offset rather than through the index, because it is the
        // index itself.
        SectionHeader s0H = SectionHeader.read(section0Buffer, true);
        // Sixteen bytes is the section header size, so a shorter section 0 cannot hold its own
        // header; everything after the header is index entries.
        if (s0H.length < 16L) {
            throw new IncorrectScpDataException("Section 0 length is to short.");
        }
        checkSectionBounds(data, 6L, s0H.length, 0);

        // As with the record CRC, the section's two stored CRC bytes at offsets 6 and 7 are
        // excluded, so the sum starts at byte 8.
        final int realS0Crc = new Crc16Calculator(data, 8, (int) (s0H.length - 2)).crc;
        if (realS0Crc != s0H.crc) {
            throw new IncorrectCrcException("Incorrect crc sum of section 0.");
        }

        //everything is correct we can read sections
        //first parse each id/len pair of each section
        final int sectionsCount = (int) (s0H.length - 16L) / 10;
        // Each entry is ten bytes (id, length, offset), read straight after the header from the
        // same buffer; a section 0 length of 136 yields (136 - 16) / 10 = 12 entries, and a
        // remainder under ten bytes is ignored.
        final SectionIndex sectionsIndexes[] = new SectionIndex[sectionsCount];
        for (int i = 0; i < sectionsCount; ++i) {
            final int sectionId2 = section0Buffer.readInt();
            final long sectionLength2 = section0Buffer.readUnsignedInt();
            final long sectionOffset2 = section0Buffer.readUnsignedInt();
            sectionsIndexes[i] = new SectionIndex(sectionId2, sectionLength2, sectionOffset2);
        }

        final IndexSection indexSection = new IndexSection(sectionsIndexes);
        final SectionIndex indexes[] = indexSection.indexes;

        //S1 - patient data / leads numbers
        patientSection = patientReader.parseSectionHeader(data, indexes);

        // The text charset comes from the secondary header's facility if present, else from the
        // primary one, else ASCII; only the section 8 text reader below uses it.
        String encoding = "ascii";
        ParsedRecord patient = patientSection.patient;
        if (patient.secondaryHeader != null) {
            encoding = patient.secondaryHeader.facility.charsetName;
        } else if (patient.primaryHeader != null) {
            encoding = patient.primaryHeader.facility.charsetName;
        }

        //S2 - huffman tables
        SectionIndex section2I = SectionIndex.findSection(indexes, 2);
        // Section 2 is optional; when it is absent no decoder is built, and sections 5 and 6
        // receive null instead.
        if (section2I != null) {
            // Index offsets are 1-based, so offset 1 means byte 0; every section below applies the
            // same minus-one shift.
            final int section2Offset = (int) (section2I.sectionOffset - 1L);
            ScpBufferReader section2Reader = new ScpBufferReader(data, section2Offset);

            SectionHeader sectionHeader2 = SectionHeader.read(section2Reader, false);
            checkSectionBounds(data, section2I.sectionOffset - 1L, sectionHeader2.length, 2);
            //check crc
            final int realS2Crc = new Crc16Calculator(data, section2Offset + 2, (int) (sectionHeader2.length - 2)).crc;
            // The CRC again starts two bytes into the section, past its own stored value.
            if (realS2Crc != sectionHeader2.crc) {
                throw new IncorrectCrcException("Incorrect crc sum of section 2.");
            }

            final short numberOfTables = section2Reader.readUnsignedShort();
            HuffmanTable[] tables;
            // Only the values 19999 and 0 are accepted; 0 produces an empty table array, and any
            // other count throws.
            if (numberOfTables == 19999) {
                //19999 selects the built-in default table
                tables = new HuffmanTable[]{huffmanReader.table};
            } else {
                if (numberOfTables != 0) {
                    throw new NotSupportedException("Huffman encoding with custom table is not supported.");
                }
                tables = new HuffmanTable[numberOfTables];
            }
            statementsSection = new StatementSection(tables);
        } else {
            statementsSection = null;
        }

        //S3 - leads definition
        SectionIndex section3I = SectionIndex.findSection(indexes, 3);
        // Section 3 is required because sections 5 and 6 both need its lead list.
        if (section3I == null) {
            throw new MissingSectionException("Section 3 - lead definition - is not deffined.");
        }

        // Adding 1 to sectionOffset in the CRC call gives the 0-based start plus two, as for the
        // other sections: an offset of 7 puts the header at byte 6 and starts the CRC range at
        // byte 8.
        final int sectionOffset = (int) section3I.sectionOffset;
        ScpBufferReader section3Reader = new ScpBufferReader(data, sectionOffset - 1);

        SectionHeader sectionHeader3 = SectionHeader.read(section3Reader, false);
        checkSectionBounds(data, section3I.sectionOffset - 1L, sectionHeader3.length, 3);
        //check crc
        final int realS3Crc = new Crc16Calculator(data, sectionOffset + 1, (int) (sectionHeader3.length - 2)).crc;
        if (realS3Crc != sectionHeader3.crc) {
            throw new IncorrectCrcException("Incorrect crc sum of section 3.");
        }

        // The lead count is one unsigned byte, so at most 255 leads are read.
        final short numberOfLeads = section3Reader.readUInt8();
        //read flags
        @SuppressWarnings("unused") final short flags = section3Reader.readUInt8();

        final ArrayList<LeadInfo> leads = new ArrayList<LeadInfo>();
        // Each lead entry holds a start value, an end value and a lead id byte, read in that
        // order; LeadId.get maps the id.
        for (int i = 0; i < numberOfLeads; ++i) {
            final long start = section3Reader.readUnsignedInt();
            final long end = section3Reader.readUnsignedInt();
            final short leadId = section3Reader.readUInt8();
            LeadInfo info = new LeadInfo(start, end, LeadId.get(leadId));
            leads.add(info);
        }

        leadListSection = new LeadListSection(leads);

        //S4 - reference QRS
        rBeats = Section4Reader.parse(data, indexes);

        //S5 - reference beats
        final HuffmanTable[] huffmanTables = statementsSection != null ? statementsSection.statements : null;
        // A decoder exists whenever section 2 is present, including the zero-table case; only a
        // missing section 2 leaves it null.
        HuffmanDecoder huffmanDecoder = huffmanTables != null ?
                new HuffmanDecoder(huffmanTables) : null;
        // This must run before section 6, because the rhythm reader takes the reference beats
        // returned here; with the RhythmSectionParser readers used here, that value is null when
        // section 5 is absent.
        referenceBeatSection = sectionFiveReader.parseHuffmanSection(data, indexes, leadListSection, huffmanDecoder);

        //S6 - rhythm data.
        rhythmSection = rhythmReader.parseSectionWithRefs(data, indexes, leadListSection, huffmanDecoder, rBeats, referenceBeatSection);

        //s7 - amplitudes
        pacemakerSection = Section7Reader.parse(data, indexes);

        //s8 - metric descr.
        sectionSevenReader.parseSectionWithEncoding(data, indexes, encoding);

        // Like the section 8 call above, the results for sections 9 through 11 are discarded, but
        // an exception from any of these calls still ends the read.
        Section9Reader.parse(data, indexes);

        //s10 - external data
        Section0Reader.parse(data, indexes);

        //s11 - interpretation
        sectionElevenReader.parseSectionIo(data, indexes);

        // The reference beats and the section 4 result are not passed here directly, only to the
        // section 6 reader.
        return new ScpDocument(patientSection, leadListSection, rhythmSection, pacemakerSection);
    }

    /**
     * Checks against the whole array, not the declared record length. A length under 2 is rejected
     * because the section could not hold its CRC. With 1000 bytes of data, start 900 and length
     * 150 end at 1050 and throw.
     */
    private static void checkSectionBounds(byte[] data, long start, long length, int sectionId) throws IncorrectScpDataException {
        if (start < 0L || length < 2L || start + length > (long) data.length) {
            throw new IncorrectScpDataException("Section " + sectionId + " exceeds SCP data length.");
        }
    }
}
