/*
 * Read-only set of ECG point results: int getters give point positions, double getters give
 * amplitudes, plus a MorphologyType and a StSegment.
 */
package com.prirefen.common.alg.ecg.api.model;

import com.prirefen.common.alg.ecg.api.enums.MorphologyType;

import java.io.Serializable;

public interface EvolutionResult extends Serializable {
    /**
     * Not every position has an amplitude; the onsets and offsets of P, QRS and T have only int
     * getters.
     */
    int getP();

    int getQ();

    int getQrsOff();

    int getQrsOn();

    int getpOff();

    int getpOn();

    int getR();

    int getS();

    int getT();

    int gettOff();

    int gettOn();

    int getsPrim();

    double getpAmp();

    int getsBis();

    double getrAmp();

    double gettAmp();

    double getsAmp();

    int getrPrim();

    double getqAmp();

    double getrBisAmp();

    double getsPrimAmp();

    int getrBis();

    double getsBisAmp();

    double getrPrimAmp();

    MorphologyType getMorphologyType();

    StSegment getStSegment();
}
