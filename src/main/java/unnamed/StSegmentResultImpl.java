/*
 * Attaches a lead id to one beat's ST segment. EcgAnalyzer fills it with the segment object taken
 * from the beat itself.
 */
package unnamed;

import com.prirefen.common.alg.ecg.api.model.StSegment;
import com.prirefen.common.alg.ecg.api.model.StSegmentResult;
import com.prirefen.ecg.scp.enums.LeadId;

public final class StSegmentResultImpl implements StSegmentResult {

    public StSegment stSegment;

    public LeadId leadId;

    @Override
    public final LeadId getLeadId() {
        return leadId;
    }

    @Override
    public final StSegment getStSegment() {
        return stSegment;
    }

}
