/*
 * Holds the full set of ECG algorithm outputs behind the EcgAlgorithmResult interface: per-lead
 * points, filtered signals, representative beats, ST segments, signal-quality spans, isoelectric
 * step lines and global measurements. Callers fill the public fields directly, and each getter
 * hands back the stored reference as it is. A field left unset therefore reads as null, and a
 * change made to a returned list shows in this object.
 */
package unnamed;

import com.prirefen.common.alg.ecg.api.model.EcgAlgorithmResult;
import com.prirefen.common.alg.ecg.api.model.EcgPoint;
import com.prirefen.common.alg.ecg.api.model.EvolutionRepresentative;
import com.prirefen.common.alg.ecg.api.model.FilteredSignal;
import com.prirefen.common.alg.ecg.api.model.GlobalMeasurment;
import com.prirefen.common.alg.ecg.api.model.IzoelectricStepLine;
import com.prirefen.common.alg.ecg.api.model.SignalQualityResult;
import com.prirefen.common.alg.ecg.api.model.StSegmentResult;

import java.util.List;

/**
 * No constructor sets anything, so every field stays null until it is assigned.
 */
public final class AlgorithmResultImpl implements EcgAlgorithmResult {

    public List<EcgPoint> ecgPoints;

    public List<FilteredSignal> filteredSignals;

    /**
     * Kept apart from filteredSignals even though both hold the FilteredSignal type;
     * getTypeFilteredSignals reads only this list.
     */
    public List<FilteredSignal> typeFilteredSignals;

    public List<EvolutionRepresentative> evolutionRepresentatives;

    public List<StSegmentResult> stSegmentResults;

    public List<SignalQualityResult> signalQualityResults;

    public List<IzoelectricStepLine> izoelectricStepLines;

    public GlobalMeasurment globalMeasurment;

    @Override
    public final List<EcgPoint> getEcgPoints() {
        return ecgPoints;
    }

    @Override
    public final List<FilteredSignal> getFilteredSignals() {
        return filteredSignals;
    }

    @Override
    public final List<FilteredSignal> getTypeFilteredSignals() {
        return typeFilteredSignals;
    }

    @Override
    public final List<EvolutionRepresentative> getEvolutionRepresentatives() {
        return evolutionRepresentatives;
    }

    @Override
    public final List<StSegmentResult> getStSegmentResults() {
        return stSegmentResults;
    }

    @Override
    public final List<SignalQualityResult> getSignalQualityResults() {
        return signalQualityResults;
    }

    @Override
    public final List<IzoelectricStepLine> getIzoelectricStepLines() {
        return izoelectricStepLines;
    }

    @Override
    public final GlobalMeasurment getGlobalMeasurment() {
        return globalMeasurment;
    }

}
