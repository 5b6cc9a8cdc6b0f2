/*
 * Read-only list of the SignalQuality spans that belong to one lead.
 */
package com.prirefen.common.alg.ecg.api.model;

import com.prirefen.ecg.scp.enums.LeadId;

import java.io.Serializable;
import java.util.List;

public interface SignalQualityResult extends Serializable {
    LeadId getLeadId();

    List<SignalQuality> getSignalQualities();
}
