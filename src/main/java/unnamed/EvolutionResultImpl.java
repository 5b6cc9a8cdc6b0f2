/*
 * Stores the fiducial indexes and amplitudes of one analysed beat: the P, Q, R, S and T points
 * with their onsets and offsets, the extra R and S waves, a morphology type and an optional ST
 * segment. The copy constructor moves a beat into another sample frame by adding a shift to each
 * index that is present. It leaves amplitudes unchanged and keeps -1 for absent points. Getters
 * return the fields unchanged, and toString lists each amplitude right after its own peak.
 */
package unnamed;

import com.prirefen.common.alg.ecg.api.enums.MorphologyType;
import com.prirefen.common.alg.ecg.api.model.EvolutionResult;
import com.prirefen.common.alg.ecg.api.model.StSegment;

public final class EvolutionResultImpl implements EvolutionResult {

    /**
     * Index fields; in copies made by the shifting constructor, -1 marks a missing point.
     */
    public int pOn, pPeak, pOff, qrsOn, qPeak, rPeak, sPeak, qrsOff, tOn, tPeak, tOff;

    /**
     * Amplitudes are only copied, never shifted.
     */
    public double pAmp, qAmp, rAmp, sAmp, tAmp;

    /**
     * Each extra wave index is paired with the amplitude field that follows it.
     */
    public int rPrim;

    public double rPrimAmp;

    public int sPrim;

    public double sPrimAmp;

    public int rBis;

    public double rBisAmp;

    public int sBis;

    public double sBisAmp;

    /**
     * Copied by reference in the copy constructor; nothing here derives it.
     */
    public MorphologyType morphologyType;

    public StSegment stSegment;

    /**
     * Leaves every index at 0, every amplitude at 0.0, and morphologyType and stSegment at null
     * until the public fields are assigned.
     */
    public EvolutionResultImpl() {
    }

    /**
     * Copies the P, QRS, T, R', S', R'' and S'' indexes and the ST segment, shifted by shift,
     * together with the amplitudes and morphologyType.
     */
    public EvolutionResultImpl(EvolutionResult src, int shift) {
        // Example with shift 200: an onset at 35 becomes 235, while -1 stays -1.
        this.pOn = offsetIfValid(src.getpOn(), shift);
        this.pPeak = offsetIfValid(src.getP(), shift);
        this.pOff = offsetIfValid(src.getpOff(), shift);
        this.qrsOn = offsetIfValid(src.getQrsOn(), shift);
        this.qPeak = offsetIfValid(src.getQ(), shift);
        this.rPeak = offsetIfValid(src.getR(), shift);
        this.sPeak = offsetIfValid(src.getS(), shift);
        this.qrsOff = offsetIfValid(src.getQrsOff(), shift);
        this.tOn = offsetIfValid(src.gettOn(), shift);
        this.tPeak = offsetIfValid(src.getT(), shift);
        this.tOff = offsetIfValid(src.gettOff(), shift);
        this.rPrim = offsetIfValid(src.getrPrim(), shift);
        this.sPrim = offsetIfValid(src.getsPrim(), shift);
        this.rBis = offsetIfValid(src.getrBis(), shift);
        this.sBis = offsetIfValid(src.getsBis(), shift);
        // Amplitudes copy straight across because a shift in time does not change signal values.
        this.pAmp = src.getpAmp();
        this.qAmp = src.getqAmp();
        this.rAmp = src.getrAmp();
        this.sAmp = src.getsAmp();
        this.tAmp = src.gettAmp();
        this.rPrimAmp = src.getrPrimAmp();
        this.sPrimAmp = src.getsPrimAmp();
        this.rBisAmp = src.getrBisAmp();
        this.sBisAmp = src.getsBisAmp();
        this.morphologyType = src.getMorphologyType();

        // The ST segment is copied and the copy shifted, so the source keeps its own; a beat
        // without one keeps none.
        StSegment source = src.getStSegment();
        if (source != null) {
            StSegmentImpl segment = new StSegmentImpl();
            segment.start = offsetIfValid(source.getStart(), shift);
            segment.end = offsetIfValid(source.getEnd(), shift);
            // Slope type and slope are copied as they are; only the two positions move with the
            // shift.
            segment.slopeType = source.getStSlopeType();
            segment.slope = source.getStSlope();
            this.stSegment = segment;
        }
    }

    @Override
    public final int getpOn() {
        return pOn;
    }

    /**
     * getP reads pPeak, the peak field, not pOn.
     */
    @Override
    public final int getP() {
        return pPeak;
    }

    @Override
    public final int getpOff() {
        return pOff;
    }

    @Override
    public final int getQrsOn() {
        return qrsOn;
    }

    @Override
    public final int getQ() {
        return qPeak;
    }

    @Override
    public final int getR() {
        return rPeak;
    }

    @Override
    public final int getS() {
        return sPeak;
    }

    @Override
    public final int getQrsOff() {
        return qrsOff;
    }

    @Override
    public final int gettOn() {
        return tOn;
    }

    @Override
    public final int getT() {
        return tPeak;
    }

    @Override
    public final int gettOff() {
        return tOff;
    }

    @Override
    public final double getpAmp() {
        return pAmp;
    }

    @Override
    public final double getqAmp() {
        return qAmp;
    }

    @Override
    public final double getrAmp() {
        return rAmp;
    }

    @Override
    public final double getsAmp() {
        return sAmp;
    }

    @Override
    public final double gettAmp() {
        return tAmp;
    }

    @Override
    public final int getrPrim() {
        return rPrim;
    }

    @Override
    public final double getrPrimAmp() {
        return rPrimAmp;
    }

    @Override
    public final int getsPrim() {
        return sPrim;
    }

    @Override
    public final double getsPrimAmp() {
        return sPrimAmp;
    }

    @Override
    public final int getrBis() {
        return rBis;
    }

    @Override
    public final double getrBisAmp() {
        return rBisAmp;
    }

    @Override
    public final int getsBis() {
        return sBis;
    }

    @Override
    public final double getsBisAmp() {
        return sBisAmp;
    }

    @Override
    public final MorphologyType getMorphologyType() {
        return morphologyType;
    }

    @Override
    public final StSegment getStSegment() {
        return stSegment;
    }

    /**
     * This order differs from the field declarations: each amplitude follows its own index, and
     * stSegment prints through its own toString or as null.
     */
    @Override
    public final String toString() {
        return "[" + pOn
                + ", " + pPeak
                + ", " + pAmp
                + ", " + pOff
                + ", " + qrsOn
                + ", " + qPeak
                + ", " + qAmp
                + ", " + rPeak
                + ", " + rAmp
                + ", " + sPeak
                + ", " + sAmp
                + ", " + qrsOff
                + ", " + tOn
                + ", " + tPeak
                + ", " + tAmp
                + ", " + tOff
                + ", " + rPrim
                + ", " + rPrimAmp
                + ", " + sPrim
                + ", " + sPrimAmp
                + ", " + rBis
                + ", " + rBisAmp
                + ", " + sBis
                + ", " + sBisAmp
                + ", " + morphologyType
                + ", " + stSegment
                + ']';
    }

    // Negative indexes mark missing points and are reported as -1.
    private static int offsetIfValid(int value, int shift) {
        // Zero counts as present, so index 0 moves with the shift, while -5 and -1 both come back
        // as -1.
        if (value >= 0) {
            return value + shift;
        }
        return -1;
    }

}
