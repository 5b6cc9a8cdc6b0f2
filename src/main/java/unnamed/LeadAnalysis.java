/*
 * Gathers what analysis yields for one lead: the sampled signal with its frequency, all evolution
 * results, the chosen one with its Interval, and the signal quality entries.
 */
package unnamed;

import com.prirefen.common.alg.ecg.api.model.EvolutionResult;
import com.prirefen.common.alg.ecg.api.model.SignalQuality;

import java.util.List;

/**
 * The analysis result of one lead (LeadResultImpl): its signal, beats, representative and signal
 * qualities. The beat detection of a lead is LeadData2.
 */
public interface LeadAnalysis extends LeadOrdered {

    List<EvolutionResult> getEvolutionResults();

    double getFrequency();

    double[] getSignal();

    List<SignalQuality> getSignalQualities();

    Interval getInterval();

    EvolutionResult getEvolutionResult();
}
