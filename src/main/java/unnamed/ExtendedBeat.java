/*
 * Stores the extended beat points in public fields and exposes them through the fiducial
 * interface, reusing the inherited pOn and t as QRS onset and offset.
 */
package unnamed;

/**
 * QRS onset and offset are pOn and t of FiducialPoints; the extra peaks start at -1.
 */
public class ExtendedBeat extends FiducialPoints implements ExtendedBeatFiducials {

    /**
     * All four start at -1, the value a peak that was never set keeps.
     */
    public int rPrim = -1, sPrim = -1, rBis = -1, sBis = -1;

    @Override
    public final int getQrsOn() {
        return pOn;
    }

    @Override
    public final int getQrsOff() {
        return t;
    }

    @Override
    public final int getPOnset() {
        return rPrim;
    }

    @Override
    public final int getPOffset() {
        return sPrim;
    }

    @Override
    public final int getTOnset() {
        return rBis;
    }

    @Override
    public final int getTOffset() {
        return sBis;
    }
}
