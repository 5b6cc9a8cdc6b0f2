/*
 * ScpReaderException subtype whose only state is the message.
 */
package com.prirefen.ecg.scp.exceptions;

public class OutOfDataRangeException extends ScpReaderException {



    public OutOfDataRangeException(String message) {
        super(message);
    }
}
