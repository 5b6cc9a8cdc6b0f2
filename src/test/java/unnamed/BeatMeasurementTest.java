/*
 * Exercises the ECG beat-analysis helpers against synthetic inputs whose answers can be worked out
 * by hand: wave detection on a generated lead, frontal axes and QT, beat morphology classes,
 * choice of a representative beat, removal of noisy waves and beats, ST slope classes, baseline
 * steps and filtering. Each test builds its own signals or hand-filled beat objects, mostly
 * through the beat helper, and no state is shared between tests. Positions are sample indices
 * turned into time by the rate passed in, mostly 500 Hz, where one sample is 2 ms.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.prirefen.alg.ecg.exceptions.IllegalFrequencyException;
import com.prirefen.common.alg.ecg.api.enums.FilterType;
import com.prirefen.common.alg.ecg.api.enums.MorphologyType;
import com.prirefen.common.alg.ecg.api.enums.StSlopeType;
import com.prirefen.common.alg.ecg.api.model.EvolutionResult;
import com.prirefen.common.alg.ecg.api.model.StSegment;
import com.prirefen.ecg.alg.main.EcgAlgConnectorTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The detection and measurement rules of ByteUtil, StSegmentFinder and SignalFilters. */
public class BeatMeasurementTest {

    /**
     * Builds a beat with only its QRS bounds set; tOff of -1 marks it as having no T offset, which
     * computeQt turns into a QT of 0.
     */
    private static EvolutionResultImpl beat(int qrsOn, int qrsOff) {
        EvolutionResultImpl beat = new EvolutionResultImpl();
        beat.qrsOn = qrsOn;
        beat.qrsOff = qrsOff;
        beat.tOff = -1;
        return beat;
    }

    @Test
    public void findsPQrsAndTOfEveryBeat() {
        // The generated lead is multiplied by 1000 in place before analysis.
        double[] lead = EcgAlgConnectorTest.record(60, 0.4, false)[1];
        for (int i = 0; i < lead.length; i++) {
            lead[i] *= 1000;
        }
        LeadData2 found = ByteUtil.analyzeSignal(lead, 500);
        assertEquals(10, found.waveforms.length);
        for (int k = 0; k < 10; k++) {
            // Expected beats start at sample 200 and repeat every 500 samples, once a second at
            // 500 Hz.
            int on = 200 + 500 * k;
            ExtendedBeatFiducials qrs = found.waveforms[k];
            // R lies 22 samples (44 ms) after the first mark, S 42 and T 50, each within 4
            // samples.
            assertArrayEquals(new double[]{on, on + 22, on + 42, on + 50}, new double[]{qrs.getP(), qrs.getR(), qrs.getS(), qrs.getT()}, 4);
            // the P and T windows' edges, where the waves have risen off the baseline, 12 ms inside them
            BeatMarkers p = found.beats[k];
            // The P peak sits 19 samples from its onset and from its offset.
            assertArrayEquals(new double[]{on - 74, on - 55, on - 36}, new double[]{p.getOnset(), p.getPeak(), p.getOffset()}, 4);
            BeatMarkers t = found.secondaryBeats[k];
            // The T peak sits 38 samples after the QRS offset's expected position and 38 samples
            // from each of its own edges.
            assertArrayEquals(new double[]{on + 112, on + 150, on + 188}, new double[]{t.getOnset(), t.getPeak(), t.getOffset()}, 4);
        }
        // A flat zero signal yields no detected beats.
        assertEquals(0, ByteUtil.analyzeSignal(new double[5000], 500).waveforms.length);
    }

    @Test
    public void axesComeFromNetAmplitudes() {
        for (double axis : new double[]{-30, 60, 120}) {
            double leadI = Math.cos(Math.toRadians(axis));
            double leadII = Math.cos(Math.toRadians(axis - 60));
            double leadIII = Math.cos(Math.toRadians(axis - 120));
            assertEquals(axis, ByteUtil.averageAxes(leadI, leadII), 1e-9);
            assertEquals(axis, ByteUtil.oppositeAxes(leadII, leadIII), 1e-9);
            assertEquals(axis, ByteUtil.combineAxes(leadI, leadIII), 1e-9);
        }
        // R of 1.0 and S of -0.4 on a drifting line: net 0.6
        double[] signal = new double[200];
        for (int i = 0; i < signal.length; i++) {
            // Drift of 0.01 per sample, with 1 on samples 100 to 119 and -0.4 on 120 to 139.
            signal[i] = 0.01 * i + (i >= 100 && i < 120 ? 1 : i >= 120 && i < 140 ? -0.4 : 0);
        }
        // Over the window from 80 to 160 the drift adds 0.8, so a 0.05 tolerance means the line's
        // slope must not enter the result.
        assertEquals(0.6, ByteUtil.computeQrsAxis(beat(80, 160), signal), 0.05);
    }

    @Test
    public void qtNeedsTOffsetAndCountsInMilliseconds() {
        EvolutionResultImpl beat = beat(100, 140);
        assertEquals(0, ByteUtil.computeQt(beat, 250));
        beat.tOff = 200;
        // 100 samples from QRS onset to T offset at 250 Hz, 4 ms each, give 400 ms.
        assertEquals(400, ByteUtil.computeQt(beat, 250));
    }

    @Test
    public void wideBeatIsVentricularAndEarlyOneSupraventricular() {
        LeadResultImpl lead = new LeadResultImpl();
        lead.frequency = 500;
        lead.evolutionResults = new ArrayList<>();
        // Onsets are 500 samples apart except 2000 to 2350, which comes 350 samples (700 ms) after
        // the previous beat instead of 1000 ms.
        int[] onsets = {0, 500, 1000, 1500, 2000, 2350, 2850, 3350};
        for (int i = 0; i < onsets.length; i++) {
            // Beat 3 is 80 samples (160 ms) wide, every other beat 45 samples (90 ms).
            lead.evolutionResults.add(beat(onsets[i], onsets[i] + (i == 3 ? 80 : 45)));
        }
        List<MorphologyType> types = ByteUtil.classifyMorphologies(Collections.<LeadAnalysis>singletonList(lead));
        assertEquals(MorphologyType.VENTRICULAR_ECTOPIC_BEAT, types.get(3));
        assertEquals(MorphologyType.SUPRAVENTTIVULAR_ECTOPIC_BEAT, types.get(5));
        assertEquals(6, Collections.frequency(types, MorphologyType.NORMAL_BEAT));
        // The class is also written back onto the lead's own beat.
        assertEquals(MorphologyType.VENTRICULAR_ECTOPIC_BEAT, lead.evolutionResults.get(3).getMorphologyType());
    }

    @Test
    public void representativeLeavesOutSkippedAndOddBeats() {
        double[] signal = new double[2000];
        LeadData2 lead = new LeadData2();
        lead.waveforms = new ExtendedBeatFiducials[4];
        for (int k = 0; k < 4; k++) {
            ExtendedBeat qrs = new ExtendedBeat();
            qrs.pOn = 200 + 400 * k;
            qrs.t = qrs.pOn + 50;
            lead.waveforms[k] = qrs;
            for (int i = 0; i < 50; i++) {
                // Each beat is a 50-sample half sine at its P onset; beat 1 is twice as tall as
                // the rest.
                signal[qrs.pOn + i] = (k == 1 ? 2 : 1) * Math.sin(Math.PI * i / 50);
            }
        }
        double[] noise = new double[signal.length];
        // With beat 0 skipped and beat 1 of odd shape, only beats 2 and 3 stay comparable.
        Interval chosen = ByteUtil.computeRepresentative(signal, noise, lead, Collections.singletonList(0), 500, 1);
        assertTrue(chosen.isValid());
        assertEquals(2, chosen.getKind());
        // When every beat is skipped nothing is chosen and the score stays at Double.MAX_VALUE.
        Interval none = ByteUtil.computeRepresentative(signal, noise, lead, Arrays.asList(0, 1, 2, 3), 500, 1);
        assertFalse(none.isValid());
        assertEquals(Double.MAX_VALUE, none.getScore(), 0);
    }

    @Test
    public void noisyPWaveIsDropped() {
        LeadResultImpl lead = new LeadResultImpl();
        lead.noise = new double[500];
        // Noise of 10 throughout, against a P amplitude of 15 and a T amplitude of 50.
        Arrays.fill(lead.noise, 10);
        EvolutionResultImpl beat = beat(200, 250);
        beat.pOn = 100;
        beat.pPeak = 125;
        beat.pOff = 150;
        beat.pAmp = 15;
        beat.tPeak = 350;
        beat.tAmp = 50;
        lead.evolutionResults = new ArrayList<EvolutionResult>(Collections.singletonList(beat));
        ByteUtil.removeNoisedPoints(Collections.singletonList(lead));
        // All three P markers are cleared to -1 while the T peak is kept.
        assertArrayEquals(new int[]{-1, -1, -1, 350}, new int[]{beat.pOn, beat.pPeak, beat.pOff, beat.tPeak});
    }

    @Test
    public void beatsInNoiseAreSkipped() {
        List<LeadAnalysis> leads = new ArrayList<>();
        for (int l = 0; l < 2; l++) {
            LeadResultImpl lead = new LeadResultImpl();
            lead.noise = new double[500];
            // Both leads carry a noise spike only at sample 200, where the second beat starts.
            lead.noise[200] = 5;
            // the first beat's onset lies outside the signal, as prepareLeads leaves it
            lead.evolutionResults = Arrays.asList(beat(-1, 20), beat(200, 250), beat(400, 450));
            for (EvolutionResult beat : lead.evolutionResults) {
                ((EvolutionResultImpl) beat).rAmp = 10;
            }
            leads.add(lead);
        }
        // Only the beat at the spike is reported, by its index 1.
        assertEquals(Collections.singletonList(1), ByteUtil.collectSkippedRegions(leads));
    }

    @Test
    public void stSegmentSlopeIsClassed() {
        for (StSlopeType type : StSlopeType.values()) {
            double rise = type == StSlopeType.RAISED ? 20 : type == StSlopeType.REDUCED ? -20 : 0;
            double[] signal = new double[300];
            for (int i = 0; i < signal.length; i++) {
                // A QRS rises to 100 at sample 25 and returns to 0 at 50, then a straight line
                // climbs by rise every 40 samples; slope values other than RAISED and REDUCED get
                // a flat line.
                signal[i] = i < 25 ? 4 * i : i < 50 ? 200 - 4 * i : rise * (i - 50) / 40.0;
            }
            StSegment st = StSegmentFinder.findStSegment(signal, beat(0, 50), 500);
            assertEquals(type, st.getStSlopeType());
            // The segment ends 40 samples (80 ms) after the QRS offset at 50.
            assertEquals(90, st.getEnd());
            // Slope per second: 20 over 40 samples at 500 Hz gives 250.
            assertEquals(rise * 500 / 40, st.getStSlope(), 1e-9);
        }
    }

    @Test
    public void isoelectricStepsFollowTheBaseline() throws Exception {
        double[] signal = new double[3000];
        // The baseline steps from 0 to 100 at sample 1000, 2 s in at 500 Hz.
        Arrays.fill(signal, 1000, 3000, 100);
        List<double[]> steps = SignalFilters.isoelectricSteps(signal, 500, 1);
        assertEquals(1, steps.size());
        // The step is given as its sample position and its new level.
        assertArrayEquals(new double[]{1000, 100}, steps.get(0), 0);
        assertTrue(SignalFilters.isoelectricSteps(new double[3000], 500, 1).isEmpty());
        // A sampling rate of 0 is rejected.
        assertThrows(IllegalFrequencyException.class, () -> SignalFilters.isoelectricSteps(signal, 0, 0));
    }

    @Test
    public void filtersByType() throws Exception {
        double[] signal = new double[2000];
        for (int i = 0; i < signal.length; i++) {
            // A 1 Hz sine of amplitude 100 plus a 50 Hz sine of amplitude 30, ten samples per
            // cycle at 500 Hz.
            signal[i] = 100 * Math.sin(2 * Math.PI * i / 500) + 30 * Math.sin(2 * Math.PI * 50 * i / 500);
        }
        double[] filtered = ByteUtil.filterWithType(signal, 500, 1, FilterType.SAMPLING_BAND_STOP_50HZ);
        // The first and last 200 samples are left out of the comparison.
        for (int i = 200; i < 1800; i++) {
            assertEquals(100 * Math.sin(2 * Math.PI * i / 500), filtered[i], 3);
        }
        // At 40 Hz sampling, the 25 Hz cutoff exceeds half the sampling rate, and the call throws.
        assertThrows(IllegalFrequencyException.class, () -> ByteUtil.filterWithType(signal, 40, 0.08, FilterType.SAMPLING_LOW_PASS_25HZ));
    }
}
