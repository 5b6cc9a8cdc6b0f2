/*
 * ScpReaderException subtype that adds no state beyond the message.
 */
package com.prirefen.ecg.scp.exceptions;

public class NotDeffinedException extends ScpReaderException {
    public NotDeffinedException(String message) {
        super(message);
    }
}
