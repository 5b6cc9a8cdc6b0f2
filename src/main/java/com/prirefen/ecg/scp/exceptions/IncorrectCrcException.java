/*
 * Checked ScpReaderException subtype that carries only a message.
 */
package com.prirefen.ecg.scp.exceptions;

public class IncorrectCrcException extends ScpReaderException {
    public IncorrectCrcException(String message) {
        super(message);
    }
}
