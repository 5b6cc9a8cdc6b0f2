/*
 * Read-only pairing of one lead with its StSegment.
 */
package com.prirefen.common.alg.ecg.api.model;

import com.prirefen.ecg.scp.enums.LeadId;

import java.io.Serializable;

public interface StSegmentResult extends Serializable {
    LeadId getLeadId();

    StSegment getStSegment();
}
