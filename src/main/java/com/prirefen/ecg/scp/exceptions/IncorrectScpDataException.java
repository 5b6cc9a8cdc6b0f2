/*
 * ScpReaderException subtype, told apart by type alone, that carries just a message.
 */
package com.prirefen.ecg.scp.exceptions;

public class IncorrectScpDataException extends ScpReaderException {
    public IncorrectScpDataException(String message) {
        super(message);
    }
}
