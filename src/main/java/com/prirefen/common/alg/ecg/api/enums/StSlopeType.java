/*
 * Slope categories that a StSegment reports next to its numeric slope.
 */
package com.prirefen.common.alg.ecg.api.enums;

public enum StSlopeType {
    RAISED,
    NORMAL,
    REDUCED;
}
