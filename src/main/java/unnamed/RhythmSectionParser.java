/*
 * Reads the reference beat section (section id 5) of one record. It finds the section through the
 * index, checks its bounds and CRC, then reads the beat count, RR interval and difference type.
 * All per-lead lengths are read first, then each lead's samples in the same order, either as raw
 * 16-bit values or as Huffman-decoded bytes, and the difference decoding is undone on each lead.
 * Returns null when the index has no section 5.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.IncorrectCrcException;
import com.prirefen.ecg.scp.exceptions.IncorrectScpDataException;
import com.prirefen.ecg.scp.exceptions.OutOfDataRangeException;
import com.prirefen.ecg.scp.exceptions.ScpReaderException;

import java.util.ArrayList;
import java.util.List;

final public class RhythmSectionParser implements BeatDataReader {

    @Override
    public final ReferenceBeatSection parseHuffmanSection(byte[] data, SectionIndex[] indexes, LeadListSection leads, HuffmanDecoder decoder) throws ScpReaderException {
        SectionIndex s5Index = SectionIndex.findSection(indexes, 5);
        if(s5Index == null) {
            return null;
        }

        // Index offsets are 1-based: the header begins at offset - 1, and the CRC range begins at
        // offset + 1, past the two stored CRC bytes.
        final int offset = (int) s5Index.sectionOffset;

        final ScpBufferReader s5Reader = new ScpBufferReader(data, offset - 1);

        SectionHeader s5H = SectionHeader.read(s5Reader, false);
        final long s5Start = s5Index.sectionOffset - 1L;
        if (s5Start < 0L || s5H.length < 2L || s5Start + s5H.length > (long) data.length) {
            throw new IncorrectScpDataException("Section 5 exceeds SCP data length.");
        }
        final int realS5Crc = new Crc16Calculator(data, offset + 1, (int) (s5H.length - 2)).crc;
        if (realS5Crc != s5H.crc) {
            throw new IncorrectCrcException("Incorrect crc sum of section 5.");
        }

        final int numberOfBeats = s5Reader.readInt();
        final int rrInterval = s5Reader.readInt();

        DifferenceType differenceType = DifferenceType.fromValue(s5Reader.readUInt8());

        //skip one byte
        s5Reader.skip(1);

        DifferenceDecoder differenceDecoder = new DifferenceDecoder(differenceType);
        // The lead count comes from the section 3 list, so the lead lengths and sample blocks are
        // matched to those leads in that order.
        final int numberOfLeads = leads.getLeadCount();
        if (numberOfLeads < 0) {
            throw new IncorrectScpDataException("Incorrect number of leads.");
        }
        ArrayList<short[]> points = new ArrayList<short[]>();

        int[] leadLengths = new int[numberOfLeads];

        //if there is no huffman encoding everything is easier...
        if (decoder == null) {
            //uncompressed
            for (int i = 0; i < numberOfLeads; ++i) {
                final int leadLength = s5Reader.readInt();
                // Uncompressed lengths are byte counts halved to sample counts: 400 bytes become
                // 200 samples, and an odd count rounds down.
                leadLengths[i] = leadLength / 2;
            }

            //read reference beats.
            for (int i = 0; i < numberOfLeads; ++i) {
                List<Short> decodedSamples = readShortList(s5Reader, leadLengths[i]);
                differenceDecoder.decodeSamples(decodedSamples);
                short[] allSamples = toShortArray(decodedSamples);
                points.add(allSamples);
            }
        } else {
            //compressed with huffman...
            for (int i = 0; i < numberOfLeads; ++i) {
                final int leadLength = s5Reader.readInt();
                if (leadLength < 0) {
                    throw new IncorrectScpDataException("Incorrect lead length in section 5.");
                }
                // Compressed lengths stay as byte counts, because they size the Huffman input
                // rather than the decoded sample count.
                leadLengths[i] = leadLength;
            }

            //read reference beats.
            for (int i = 0; i < numberOfLeads; ++i) {
                List<Short> decodedSamples = decoder.decode(s5Reader.readBytes(leadLengths[i]));
                differenceDecoder.decodeSamples(decodedSamples);
                points.add(toShortArray(decodedSamples));
            }
        }

        return new ReferenceBeatSection(numberOfBeats, rrInterval, points);
    }

    /**
     * Reads size consecutive unsigned 16-bit values; a size of 0 yields an empty list.
     */
    private static List<Short> readShortList(ScpBufferReader reader, int size) throws OutOfDataRangeException {
        List<Short> out = new ArrayList<Short>();
        for (int i = 0; i < size; ++i) {
            out.add(reader.readUnsignedShort());
        }

        return out;
    }

    /**
     * Narrows each value with shortValue, so values outside the short range wrap rather than fail.
     */
    private static <T extends Number> short[] toShortArray(List<T> list) {
        final int size = list.size();
        short[] out = new short[size];
        for (int i = 0; i < size; ++i) {
            out[i] = list.get(i).shortValue();
        }
        return out;
    }
}
