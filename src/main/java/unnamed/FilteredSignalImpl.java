/*
 * Pairs one lead id with its filtered sample values and orders such pairs by lead.
 */
package unnamed;

import com.prirefen.common.alg.ecg.api.model.FilteredSignal;
import com.prirefen.ecg.scp.enums.LeadId;

import java.util.List;

public final class FilteredSignalImpl implements FilteredSignal {

    public LeadId leadId;

    /**
     * Boxed Double values; the getter returns this same list reference.
     */
    public List<Double> filteredSignal;

    /**
     * Comparison is by the natural order of the LeadId value.
     */
    @Override
    public final int compareTo(LeadOrdered obj) {
        // A null leadId on either side throws NullPointerException here.
        return leadId.getValue().compareTo(obj.getLeadId().getValue());
    }

    @Override
    public final LeadId getLeadId() {
        return leadId;
    }

    @Override
    public final List<Double> getFilteredSignal() {
        return filteredSignal;
    }

}
