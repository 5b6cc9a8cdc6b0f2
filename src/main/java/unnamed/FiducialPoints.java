/*
 * Mutable set of five beat positions (pOn, q, r, s, t), where -1 means not found, with helpers to
 * copy, shift and convert beats. copy gives an independent instance. shift and copyFrom change the
 * object passed to them in place.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class FiducialPoints implements BeatFiducials {

    /**
     * Every point starts at -1, so an unset point can be told apart from sample 0.
     */
    public int pOn = -1
            , q = -1
            , r = -1
            , s = -1
            , t = -1;

    @Override
    public final int getP() {
        return pOn;
    }

    @Override
    public final int getQ() {
        return q;
    }

    @Override
    public final int getR() {
        return r;
    }

    @Override
    public final int getS() {
        return s;
    }

    @Override
    public final int getT() {
        return t;
    }

    public FiducialPoints copy() {
        FiducialPoints copy = new FiducialPoints();

        copy.pOn = pOn;
        copy.q = q;
        copy.r = r;
        copy.s = s;
        copy.t = t;

        return copy;
    }

    /**
     * Returns the largest of pOn, q, r and s and leaves out t. For example, pOn 10, q 40, r 55, s
     * 70 and t 200 give 70.
     */
    public final int getMax() {
        int max = pOn;

        if (max < q) {
            max = q;
        }

        if (max < r) {
            max = r;
        }

        if (max < s) {
            max = s;
        }

        return max;
    }

    @Override
    public String toString() {
        return "[" + pOn
                + ", " + q
                + ", " + r
                + ", " + s
                + ", " + t
                + ']';
    }

    /**
     * Adds shift to all five points, including any still at -1, so an unset point becomes -1 +
     * shift.
     */
    public static void shift(final FiducialPoints remove, final int shift) {
        remove.pOn += shift;
        remove.q += shift;
        remove.r += shift;
        remove.s += shift;
        remove.t += shift;
    }

    public static void copyFrom(FiducialPoints dest, BeatFiducials src) {
        dest.pOn = src.getP();
        dest.q = src.getQ();
        dest.r = src.getR();
        dest.s = src.getS();
        dest.t = src.getT();
    }

    /**
     * Builds a new ArrayList holding the same element references in array order; null entries are
     * kept.
     */
    public static List<BeatFiducials> asList(BeatFiducials[] beats) {
        List<BeatFiducials> temp = new ArrayList<BeatFiducials>();
        for (BeatFiducials b : beats) {
            temp.add(b);
        }
        return temp;
    }

}
