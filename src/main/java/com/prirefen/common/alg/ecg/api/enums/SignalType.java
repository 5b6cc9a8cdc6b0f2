/*
 * Kinds of signal region that a SignalQuality reports through getSignalType.
 */
package com.prirefen.common.alg.ecg.api.enums;

public enum SignalType {
    IZOLINE_MOVEMENT,
    NOISE;
}
