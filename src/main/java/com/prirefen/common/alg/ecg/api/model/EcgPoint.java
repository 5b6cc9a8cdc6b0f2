/*
 * Read-only view of one located ECG point: its sample number, amplitude, lead and point type.
 */
package com.prirefen.common.alg.ecg.api.model;

import com.prirefen.common.alg.ecg.api.enums.EcgPointTypeEnum;
import com.prirefen.ecg.scp.enums.LeadId;

import java.io.Serializable;

public interface EcgPoint extends Serializable {

    int getSampleNr();

    double getAmplitude();

    LeadId getLeadId();

    EcgPointTypeEnum getType();

}
