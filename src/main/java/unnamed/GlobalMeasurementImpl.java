/*
 * Holds whole-recording measurements: an integer heart rate and interval durations, plus QTc and
 * three axis angles as doubles. All of them are filled through public fields.
 */
package unnamed;

import com.prirefen.common.alg.ecg.api.model.GlobalMeasurment;

public final class GlobalMeasurementImpl implements GlobalMeasurment {

    /**
     * All five start at 0 until they are set.
     */
    public int hr, pr, qrs, qt, pDuration;

    public double qtc, pAngle, qrsAngle, tAngle;

    @Override
    public final int getHr() {
        return hr;
    }

    /**
     * getP answers with pDuration; there is no separate p field.
     */
    @Override
    public final int getP() {
        return pDuration;
    }

    @Override
    public final int getPr() {
        return pr;
    }

    @Override
    public final int getQrs() {
        return qrs;
    }

    @Override
    public final int getQt() {
        return qt;
    }

    @Override
    public final double getQtc() {
        return qtc;
    }

    @Override
    public final double getpAngle() {
        return pAngle;
    }

    @Override
    public final double getQrsAngle() {
        return qrsAngle;
    }

    @Override
    public final double gettAngle() {
        return tAngle;
    }

}
