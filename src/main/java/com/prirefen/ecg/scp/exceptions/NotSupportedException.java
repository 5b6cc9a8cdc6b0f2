/*
 * Message-only checked exception that extends ScpReaderException.
 */
package com.prirefen.ecg.scp.exceptions;

public class NotSupportedException extends ScpReaderException {
    public NotSupportedException(String message) {
        super(message);
    }
}
