/*
 * Checked base exception of the SCP reader; every shown subclass passes only a message through.
 */
package com.prirefen.ecg.scp.exceptions;

public class ScpReaderException extends Exception {
    public ScpReaderException(String message) {
        super(message);
    }
}
