/*
 * Declares the section 6 step, which needs the lead list, Huffman decoder, QRS locations and
 * reference beat, so those sections must be parsed first.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.ScpReaderException;

/**
 * Reads section 6 (rhythm data); a reader variant supplies one to AbstractScpReader.
 */
public interface RhythmDataReader {
    RhythmSection parseSectionWithRefs(byte[] data, SectionIndex[] sections, LeadListSection leads, HuffmanDecoder decoder, BeatSection qrsLocations, ReferenceBeatSection beatData) throws ScpReaderException;
}
