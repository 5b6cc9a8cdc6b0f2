/*
 * A single-method contract that turns the bytes of one record into an ScpDocument, failing with
 * ScpReaderException or IOException.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.ScpReaderException;

import java.io.IOException;

/**
 * Reads a whole SCP-ECG record; ScpEcgResult picks one per ScpFormat.
 */
public interface ScpReader {
    ScpDocument readRecord(byte[] data) throws ScpReaderException, IOException;
}
