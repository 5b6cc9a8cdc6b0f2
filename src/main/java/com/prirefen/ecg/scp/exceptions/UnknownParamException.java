/*
 * Message-only ScpReaderException subtype that LeadId.get declares it can throw.
 */
package com.prirefen.ecg.scp.exceptions;

public class UnknownParamException extends ScpReaderException {
    public UnknownParamException(String message) {
        super(message);
    }
}
