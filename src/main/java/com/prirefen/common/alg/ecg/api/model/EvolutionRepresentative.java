/*
 * Read-only pairing of an EvolutionResult with a begin and end value and a lead.
 */
package com.prirefen.common.alg.ecg.api.model;

import com.prirefen.ecg.scp.enums.LeadId;

import java.io.Serializable;

public interface EvolutionRepresentative extends Serializable {

    EvolutionResult getEvolutionResult();

    int getBegin();

    int getEnd();

    LeadId getLeadId();

}
