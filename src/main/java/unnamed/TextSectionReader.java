/*
 * Parses the text-statement section from the record bytes, using the given section index entries
 * and a character encoding named by the caller, and returns an UnusedSectionO.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.ScpReaderException;

import java.io.UnsupportedEncodingException;

/**
 * Reads section 8 (text statements); a reader variant supplies one to AbstractScpReader.
 */
public interface TextSectionReader {
    UnusedSectionO parseSectionWithEncoding(byte[] data, SectionIndex[] sections, String encoding) throws ScpReaderException, UnsupportedEncodingException;
}
