/*
 * Serializable read-only view of one lead: its identity, sampling frequency, start time and
 * measurement list.
 */
package com.prirefen.ecg.connector;

import com.prirefen.ecg.scp.enums.LeadId;

import java.io.Serializable;
import java.util.List;

import unnamed.Measurement;

public interface EcgLead extends Serializable {

    double getStartTimeValue();

    List<Measurement> getEcgDatas();

    double getFrequency();

    LeadId getLead();

}
