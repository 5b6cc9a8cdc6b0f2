package com.prirefen.common.alg.ecg.api.model;

import java.io.Serializable;
import java.util.List;

import unnamed.LeadOrdered;

/**
 * Filtered signal.
 */
public interface FilteredSignal extends LeadOrdered, Serializable {
    /**
     * Get signal after filtration
     */

    List<Double> getFilteredSignal();
}
