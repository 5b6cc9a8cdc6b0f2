/*
 * Decoded recording contents: the leads, pacemaker spike values and patient sex.
 */
package com.prirefen.ecg.connector;

import java.util.List;

import unnamed.Gender;

public interface EcgResult {

    List<EcgLead> getListLeadData();

    int[] getPacemakerSpikes();

    Gender getPatientSex();
    
}
