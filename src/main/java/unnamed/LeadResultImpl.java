/*
 * Collects everything the analysis keeps for one lead: its id, sampling frequency, raw and
 * straightened signals, noise, per-beat results, signal-quality spans and a representative beat
 * with its interval. Instances sort by lead id value. signalStraight and noise have no getters and
 * appear only in toString.
 */
package unnamed;

import com.prirefen.common.alg.ecg.api.model.EvolutionResult;
import com.prirefen.common.alg.ecg.api.model.SignalQuality;
import com.prirefen.ecg.scp.enums.LeadId;

import java.util.List;

public final class LeadResultImpl implements LeadAnalysis {

    public LeadId leadId;

    /**
     * Returned by getInterval, while evolutionRepresentative is returned by getEvolutionResult.
     */
    public Interval representative;
    public EvolutionResult evolutionRepresentative;

    /**
     * signal is what getSignal returns and what EcgAnalyzer filters to build step lines; the other
     * two arrays are only printed.
     */
    public double[] signal, signalStraight, noise;

    public List<EvolutionResult> evolutionResults;

    public List<SignalQuality> signalQualities;

    public double frequency;

    @Override
    public final int compareTo(LeadOrdered obj) {
        // Uses the same key as FilteredSignalImpl, so lead results and filtered signals order
        // alike; a null leadId throws NullPointerException.
        return leadId.getValue().compareTo(obj.getLeadId().getValue());
    }

    @Override
    public final LeadId getLeadId() {
        return leadId;
    }

    @Override
    public final List<EvolutionResult> getEvolutionResults() {
        return evolutionResults;
    }

    @Override
    public final double getFrequency() {
        return frequency;
    }

    @Override
    public final double[] getSignal() {
        return signal;
    }

    @Override
    public final List<SignalQuality> getSignalQualities() {
        return signalQualities;
    }

    @Override
    public final Interval getInterval() {
        return representative;
    }

    @Override
    public final EvolutionResult getEvolutionResult() {
        return evolutionRepresentative;
    }

    @Override
    public final String toString() {
        // Builds a tag-delimited dump with one value per line, so a signal of n samples adds n
        // lines. Each section's tags are always written and stay empty when the field is null.
        String ret = "<LeadResultImpl>\n<getLeadId>\n" + leadId + "\n";
        ret += "</getLeadId>\n";

        ret += "<getEvolutionResults>\n";
        if (evolutionResults != null) {
            for (EvolutionResult r : evolutionResults)
                ret += r.toString() + "\n";
        }
        ret += "</getEvolutionResults>\n";

        ret += "<getFrequency>\n";
        // The frequency prints as a double, for example 500.0.
        ret += frequency + "\n";
        ret += "</getFrequency>\n";

        ret += "<getSignal>\n";
        if (signal != null) {
            for (int i = 0; i < signal.length; i++)
                ret += signal[i] + "\n";
        }
        ret += "</getSignal>\n";

        ret += "<getSignalStraight>\n";
        if (signalStraight != null) {
            for (int i = 0; i < signalStraight.length; i++)
                ret += signalStraight[i] + "\n";
        }
        ret += "</getSignalStraight>\n";

        ret += "<getNoise>\n";
        if (noise != null) {
            for (int i = 0; i < noise.length; i++)
                ret += noise[i] + "\n";
        }
        ret += "</getNoise>\n";

        ret += "<getSignalQualities>\n";
        if (signalQualities != null) {
            for (SignalQuality a : signalQualities)
                ret += a.toString() + "\n";
        }
        ret += "</getSignalQualities>\n";

        ret += "<getRepresentative>\n";
        if (representative != null)
            ret += representative.toString() + "\n";
        ret += "</getRepresentative>\n";

        ret += "<getEvolutionRepresentative>\n";
        if (evolutionRepresentative != null)
            ret += evolutionRepresentative.toString() + "\n";
        ret += "</getEvolutionRepresentative>\n";

        // This section is always written with nothing inside.
        ret += "<getPacemakerPeaks>\n";
        ret += "</getPacemakerPeaks>\n";

        ret += "</LeadResultImpl>\n";
        return ret;
    }

}
