package com.prirefen.ecg.scp.exceptions;

/**
 * Message-only ScpReaderException subtype, identified by its type alone.
 */
public class PatientDataRequiredException extends ScpReaderException {
    public PatientDataRequiredException(String message) {
        super(message);
    }
}
