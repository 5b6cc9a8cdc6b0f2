/*
 * Ties one EvolutionResult to its lead and to a begin/end sample pair, and exposes them through
 * the EvolutionRepresentative getters.
 */
package unnamed;

import com.prirefen.common.alg.ecg.api.model.EvolutionRepresentative;
import com.prirefen.common.alg.ecg.api.model.EvolutionResult;
import com.prirefen.ecg.scp.enums.LeadId;

public final class EvolutionRepresentativeImpl implements EvolutionRepresentative {

    public LeadId leadId;

    /**
     * Both are plain ints, with no check that begin is not after end.
     */
    public int begin, end;

    public EvolutionResult evolutionResult;

    @Override
    public final LeadId getLeadId() {
        return leadId;
    }

    @Override
    public final EvolutionResult getEvolutionResult() {
        return evolutionResult;
    }

    @Override
    public final int getBegin() {
        return begin;
    }

    @Override
    public final int getEnd() {
        return end;
    }

}
