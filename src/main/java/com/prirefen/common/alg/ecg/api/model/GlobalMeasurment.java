package com.prirefen.common.alg.ecg.api.model;

import java.io.Serializable;

/**
 * Global Ecg measurements.
 */
public interface GlobalMeasurment extends Serializable {

    /**
     * Get Heart Rate
     */
    int getHr();
    /**
     * Get Pr Interval Value
     */
    int getPr();
    /**
     * Get Qrs Interval Value
     */
    int getQrs();
    /**
     * Get Qt Interval Value
     */
    int getQt();
    /**
     * Get Corrected Qt Interval Value
     */
    double getQtc();
    /**
     * Get P value
     */
    int getP();
    /**
     * Get angle p value
     */
    double getpAngle();
    /**
     * Get Qrs angle value
     */
    double getQrsAngle();
    /**
     * Get angle t value
     */
    double gettAngle();

}
