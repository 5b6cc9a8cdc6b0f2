/*
 * One horizontal level for a lead over a sample span from start to stop. EcgAnalyzer builds these
 * with the positions already offset into the full recording.
 */
package unnamed;

import com.prirefen.common.alg.ecg.api.model.IzoelectricStepLine;
import com.prirefen.ecg.scp.enums.LeadId;

public final class IzoelectricStepLineImpl implements IzoelectricStepLine {

    public int start, stop;

    public LeadId leadId;

    public double line;

    @Override
    public final LeadId getLeadId() {
        return leadId;
    }

    @Override
    public final int getStart() {
        return start;
    }

    @Override
    public final int getStop() {
        return stop;
    }

    @Override
    public final double getLine() {
        return line;
    }

}
