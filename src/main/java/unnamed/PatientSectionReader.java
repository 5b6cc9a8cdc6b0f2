/*
 * Declares the section 1 parsing step: it takes the record data and the section index and returns
 * a PatientSection, failing on bad data or an unknown encoding.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.ScpReaderException;

import java.io.UnsupportedEncodingException;

/**
 * Reads section 1 (patient data); a reader variant supplies one to AbstractScpReader.
 */
public interface PatientSectionReader {
    PatientSection parseSectionHeader(byte[] data, SectionIndex[] sections) throws ScpReaderException, UnsupportedEncodingException;
}
