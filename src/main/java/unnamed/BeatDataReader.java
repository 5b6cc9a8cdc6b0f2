package unnamed;

import com.prirefen.ecg.scp.exceptions.ScpReaderException;

/**
 * Reads section 5 (reference beats); a reader variant supplies one to AbstractScpReader.
 */
public interface BeatDataReader {
    ReferenceBeatSection parseHuffmanSection(byte[] data, SectionIndex[] sections, LeadListSection leads, HuffmanDecoder decoder) throws ScpReaderException;
}
