/*
 * Checked ScpReaderException subtype that passes its message straight through.
 */
package com.prirefen.ecg.scp.exceptions;

public class PatientDataDoubleingException extends ScpReaderException {
    public PatientDataDoubleingException(String message) {
        super(message);
    }
}
