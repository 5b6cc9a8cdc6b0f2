/*
 * Marks one span of samples, from startIndex to endIndex, with a SignalType. LeadResultImpl keeps
 * a list of these per lead and prints them through toString.
 */
package unnamed;

import com.prirefen.common.alg.ecg.api.enums.SignalType;
import com.prirefen.common.alg.ecg.api.model.SignalQuality;

public final class SignalQualityImpl implements SignalQuality {

    /**
     * Nothing requires endIndex to be at or after startIndex.
     */
    public int startIndex, endIndex;

    public SignalType signalType;

    @Override
    public final int getStartIndex() {
        return startIndex;
    }

    @Override
    public final int getEndIndex() {
        return endIndex;
    }

    @Override
    public final SignalType getSignalType() {
        return signalType;
    }

    @Override
    public final String toString() {
        return "[" + startIndex
                + ", " + endIndex
                + ", " + signalType
                + ']';
    }

}
