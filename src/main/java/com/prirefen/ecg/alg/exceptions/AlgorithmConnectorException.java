/*
 * Checked base exception for connector errors, carrying only a message.
 */
package com.prirefen.ecg.alg.exceptions;

public class AlgorithmConnectorException extends Exception {
    public AlgorithmConnectorException(String message) {
        super(message);
    }
}
