package unnamed;

import com.prirefen.ecg.scp.exceptions.ScpReaderException;

import java.io.IOException;

/**
 * Reads section 11 (interpretation statements); a reader variant supplies one to AbstractScpReader.
 */
public interface BinaryDataReader {
    ScpResultSection parseSectionIo(byte[] data, SectionIndex[] sections) throws ScpReaderException, IOException;
}
