/*
 * Turns the bytes of an SCP-format ECG file into an EcgAnalysis and reshapes its per-lead results
 * into flat output lists. The constructor decodes the leads with ScpHelper and runs the analysis
 * once. Each getter then walks analysis.leadResults again, builds a new list and pairs each item
 * with its lead id. Positions in isoelectric step lines are shifted by analysis.startOffset so
 * that they count from the start of the full recording.
 */
package unnamed;

import com.prirefen.alg.ecg.exceptions.FilterException;
import com.prirefen.common.alg.ecg.api.model.EvolutionRepresentative;
import com.prirefen.common.alg.ecg.api.model.EvolutionResult;
import com.prirefen.common.alg.ecg.api.model.IzoelectricStepLine;
import com.prirefen.common.alg.ecg.api.model.SignalQualityResult;
import com.prirefen.common.alg.ecg.api.model.StSegmentResult;
import com.prirefen.ecg.alg.configuration.Configuration;
import com.prirefen.ecg.alg.helper.ScpHelper;
import com.prirefen.ecg.connector.EcgResult;
import com.prirefen.ecg.scp.exceptions.ScpReaderException;
import com.prirefen.ecg.scp.factory.ScpFormat;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class EcgAnalyzer implements Serializable {

    public EcgAnalysis analysis;

    /**
     * Decoding and analysis both run here, and a failure while reading throws before analysis is
     * assigned, so no half-built analyzer is returned.
     */
    public EcgAnalyzer(byte[] fileContent, ScpFormat format, Configuration config)
            throws IOException, ScpReaderException {

        EcgResult leadDataList = ScpHelper.getLeadDataList(fileContent, format);
        analysis = new EcgAnalysis(leadDataList, config);
    }

    public final List<EvolutionRepresentative> getEvolutionRepresentatives() {
        return analysis.getRepresentatives();
    }

    public final List<StSegmentResult> getStSegmentResults() {
        return stSegmentResults(analysis);
    }

    /**
     * Emits one entry per beat that has an ST segment, so a lead can give several entries or none.
     * Null leads and leads with no evolution list are skipped. The StSegment object is shared with
     * the beat, not copied.
     */
    static List<StSegmentResult> stSegmentResults(EcgAnalysis analysis) {
        List<StSegmentResult> ret = new ArrayList<StSegmentResult>();
        for (LeadAnalysis lar : analysis.leadResults) {
            if ((lar == null) || (lar.getEvolutionResults() == null))
                continue;

            for (EvolutionResult er : lar.getEvolutionResults()) {
                if (er.getStSegment() != null) {
                    StSegmentResultImpl sr = new StSegmentResultImpl();
                    sr.leadId = lar.getLeadId();
                    sr.stSegment = er.getStSegment();

                    ret.add(sr);
                }
            }
        }
        return ret;
    }

    public final List<SignalQualityResult> getSignalQualityResults() {
        return signalQualityResults(analysis);
    }

    /**
     * Produces exactly one entry per non-null lead, even when that lead's quality list is null or
     * empty.
     */
    static List<SignalQualityResult> signalQualityResults(EcgAnalysis analysis) {
        List<SignalQualityResult> ret = new ArrayList<SignalQualityResult>();
        for (LeadAnalysis lar : analysis.leadResults) {
            if (lar == null)
                continue;

            SignalQualityResultImpl sr = new SignalQualityResultImpl();
            sr.leadId = lar.getLeadId();
            sr.signalQualities = lar.getSignalQualities();

            ret.add(sr);
        }
        return ret;
    }

    public final List<IzoelectricStepLine> getIzoelectricStepLines()
            throws FilterException {
        return izoelectricStepLines(analysis);
    }

    /**
     * For each lead, the first entry runs from startOffset to the first step, at that first step's
     * level. Each step then runs from its own index to the next step's index, and the last one
     * runs to the final sample. Example: steps {100, 0.2} and {400, 0.3} with 1000 samples and
     * startOffset 50 give [50..150 at 0.2], [150..450 at 0.2] and [450..1049 at 0.3].
     */
    static List<IzoelectricStepLine> izoelectricStepLines(EcgAnalysis analysis)
            throws FilterException {
        List<IzoelectricStepLine> ret = new ArrayList<IzoelectricStepLine>();
        for (LeadAnalysis lar : analysis.leadResults) {
            // each step is {sample index, line level}; the third argument scales the frequency to a 500 Hz base
            List<double[]> izoStepLine = SignalFilters.isoelectricSteps(lar.getSignal(), lar.getFrequency(), lar.getFrequency() / 500.0);

            IzoelectricStepLineImpl isl;
            int stop;
            if (izoStepLine.size() > 0) {
                isl = new IzoelectricStepLineImpl();
                isl.leadId = lar.getLeadId();
                isl.line = izoStepLine.get(0)[1];
                isl.start = analysis.startOffset;
                stop = (int) izoStepLine.get(0)[0];
            }
            else {
                isl = new IzoelectricStepLineImpl();
                isl.leadId = lar.getLeadId();
                isl.line = SignalFilters.baseline(lar.getSignal());
                isl.start = analysis.startOffset;
                stop = lar.getSignal().length - 1;
            }
            isl.stop = stop + analysis.startOffset;
            ret.add(isl);

            for (int i = 0; i < izoStepLine.size(); i++) {
                isl = new IzoelectricStepLineImpl();
                isl.leadId = lar.getLeadId();
                isl.line = izoStepLine.get(i)[1];

                // Adjacent entries share a boundary, because one entry's stop equals the next
                // entry's start.
                if (i != izoStepLine.size() - 1) {
                    isl.start = (int) izoStepLine.get(i)[0] + analysis.startOffset;
                    stop = (int) izoStepLine.get(i + 1)[0];
                }
                else {
                    isl.start = (int) izoStepLine.get(i)[0] + analysis.startOffset;
                    stop = lar.getSignal().length - 1;
                }
                isl.stop = stop + analysis.startOffset;
                ret.add(isl);
            }
        }
        return ret;
    }

}
