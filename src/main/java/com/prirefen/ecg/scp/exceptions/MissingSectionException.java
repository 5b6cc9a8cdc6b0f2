/*
 * Message-only ScpReaderException subtype, catchable separately or through its base.
 */
package com.prirefen.ecg.scp.exceptions;

public class MissingSectionException extends ScpReaderException {
    public MissingSectionException(String message) {
        super(message);
    }
}
