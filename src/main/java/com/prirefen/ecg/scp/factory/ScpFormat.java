/*
 * Four named SCP format constants with no attached data or behaviour.
 */
package com.prirefen.ecg.scp.factory;

public enum ScpFormat {
    DEFAULT,
    FENTEREX,
    PRO_PLUS,
    BIOSIG,
}
