/*
 * Read-only line level for a start-to-stop span on one lead.
 */
package com.prirefen.common.alg.ecg.api.model;

import com.prirefen.ecg.scp.enums.LeadId;

import java.io.Serializable;

public interface IzoelectricStepLine extends Serializable {

    int getStart();

    int getStop();

    double getLine();

    LeadId getLeadId();
}
