/*
 * Describes an ST segment by its start and end sample positions, a slope type and a numeric slope.
 * EvolutionResultImpl builds these when it shifts a beat, moving start and end but copying the
 * slope values unchanged.
 */
package unnamed;

import com.prirefen.common.alg.ecg.api.enums.StSlopeType;
import com.prirefen.common.alg.ecg.api.model.StSegment;

public final class StSegmentImpl implements StSegment {

    public int start, end;

    public StSlopeType slopeType;

    public double slope;

    @Override
    public final int getStart() {
        return start;
    }

    @Override
    public final int getEnd() {
        return end;
    }

    @Override
    public final StSlopeType getStSlopeType() {
        return slopeType;
    }

    @Override
    public final double getStSlope() {
        return slope;
    }

    @Override
    public final String toString() {
        return "[" + start
                + ", " + end
                + ", " + slopeType
                + ", " + slope
                + ']';
    }

}
