/*
 * Read-only ST segment span with its numeric slope and that slope's StSlopeType category.
 */
package com.prirefen.common.alg.ecg.api.model;

import com.prirefen.common.alg.ecg.api.enums.StSlopeType;

import java.io.Serializable;

public interface StSegment extends Serializable {
    int getStart();

    int getEnd();

    double getStSlope();

    StSlopeType getStSlopeType();
}
