/*
 * Read-only span between a start and an end index, tagged with a SignalType.
 */
package com.prirefen.common.alg.ecg.api.model;

import com.prirefen.common.alg.ecg.api.enums.SignalType;

import java.io.Serializable;

public interface SignalQuality extends Serializable {
    int getStartIndex();

    int getEndIndex();

    SignalType getSignalType();
}
