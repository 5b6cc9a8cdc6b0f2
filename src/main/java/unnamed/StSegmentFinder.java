/*
 * Measures one beat's ST segment from the marks in an EvolutionResult. It bounds the segment,
 * takes the swing from QRS onset to the J point as a scale, and fills an StSegmentImpl with start,
 * end, slope and class.
 */
package unnamed;

import com.prirefen.common.alg.ecg.api.enums.StSlopeType;
import com.prirefen.common.alg.ecg.api.model.EvolutionResult;
import com.prirefen.common.alg.ecg.api.model.StSegment;

/**
 * ST segment of one beat: from the QRS offset (J point) to 80 ms after it, or to the T peak when
 * that comes earlier.
 */
public final class StSegmentFinder {

    /**
     * The slope is in signal units per second; the class is RAISED or REDUCED when the level moves
     * over the segment by more than 5% of the QRS swing, else NORMAL. No QRS offset gives null.
     */
    public static StSegment findStSegment(double[] signal, EvolutionResult beat, double frequency) {
        int start = beat.getQrsOff();
        // At least one sample must follow the J point; this, together with the clamp and the T cut
        // below, keeps end above start, so the slope divisor is never 0.
        if (start < 0 || start >= signal.length - 1) {
            return null;
        }
        // 80 ms in samples, at least 1, e.g. 40 at 500 Hz.
        int end = start + Math.max(1, (int) Math.round(0.08 * frequency));
        if (beat.getT() > start && end > beat.getT()) {
            end = beat.getT();
        }
        end = Math.min(end, signal.length - 1);
        double min = signal[start], max = signal[start];
        // If QRS onset lies after the J point, the loop does not run, the swing is 0 and any
        // nonzero rise is classed.
        for (int i = Math.max(0, beat.getQrsOn()); i <= start; i++) {
            min = Math.min(min, signal[i]);
            max = Math.max(max, signal[i]);
        }
        StSegmentImpl st = new StSegmentImpl();
        st.start = start;
        st.end = end;
        double rise = signal[end] - signal[start];
        // E.g. a rise of 0.1 over 40 samples at 500 Hz gives 0.1 × 500 / 40 = 1.25 per second.
        st.slope = rise * frequency / (end - start);
        // E.g. a swing of 2 gives a limit of 0.1, so a rise of 0.15 is RAISED and one of -0.05 is
        // NORMAL.
        double limit = 0.05 * (max - min);
        st.slopeType = rise > limit ? StSlopeType.RAISED : rise < -limit ? StSlopeType.REDUCED : StSlopeType.NORMAL;
        return st;
    }
}
