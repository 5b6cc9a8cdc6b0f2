/*
 * An AlgorithmConnectorException subtype, so a handler catching the base also catches it.
 */
package com.prirefen.ecg.alg.exceptions;

public class MissingLeadException extends AlgorithmConnectorException {
    public MissingLeadException(String message) {
        super(message);
    }
}
