/*
 * Pairs a lead id with that lead's quality spans. EcgAnalyzer creates one per non-null lead and
 * stores the lead's own list reference, which may be null.
 */
package unnamed;

import com.prirefen.common.alg.ecg.api.model.SignalQuality;
import com.prirefen.common.alg.ecg.api.model.SignalQualityResult;
import com.prirefen.ecg.scp.enums.LeadId;

import java.util.List;

public final class SignalQualityResultImpl implements SignalQualityResult {

    public LeadId leadId;

    public List<SignalQuality> signalQualities;

    @Override
    public final LeadId getLeadId() {
        return leadId;
    }

    @Override
    public final List<SignalQuality> getSignalQualities() {
        return signalQualities;
    }

}
