/*
 * Filter choices held by Configuration through getFilterType and setFilterType.
 */
package com.prirefen.common.alg.ecg.api.enums;

public enum FilterType {

    SAMPLING_LOW_PASS_25HZ,
    SAMPLING_LOW_PASS_35HZ,
    SAMPLING_LOW_PASS_45HZ,
    SAMPLING_BAND_STOP_50HZ,
    SAMPLING_BAND_STOP_60HZ,
    IZOLINE;
}
