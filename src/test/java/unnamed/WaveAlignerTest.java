/*
 * Builds five leads with hand-set QRS, P and secondary wave markers and checks that
 * WaveAligner.alignWaves drops the beat only lead 0 has while keeping, in each lead, the one beat
 * all five share with its markers unchanged.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class WaveAlignerTest {

    /**
     * Setting onset, peak and offset to -1 marks a wave that was not found, as in lead 1's P wave
     * below.
     */
    private static BeatMarkersImpl wave(int onset, int peak, int offset) {
        BeatMarkersImpl wave = new BeatMarkersImpl();
        wave.onset = onset;
        wave.peak = peak;
        wave.offset = offset;
        return wave;
    }

    /**
     * Stores the QRS onset in pOn and the offset in t, with r at the midpoint; the test later
     * expects getP() to give the onset, 100.
     */
    private static ExtendedBeat qrs(int on, int off) {
        ExtendedBeat beat = new ExtendedBeat();
        beat.pOn = on;
        beat.r = (on + off) / 2;
        beat.t = off;
        return beat;
    }

    @Test
    public void beatsSeenInFewerThanFiveLeadsAreDropped() {
        List<LeadResultImpl> results = new ArrayList<>();
        List<LeadData2> leads = new ArrayList<>();
        for (int lead = 0; lead < 5; lead++) {
            LeadResultImpl result = new LeadResultImpl();
            // Only the length of the signal is set; every sample stays 0.
            result.signalStraight = new double[1000];
            results.add(result);
            LeadData2 data = new LeadData2();
            // lead 0 has one more beat, which no other lead sees; lead 1 has no P wave
            int beats = lead == 0 ? 2 : 1;
            data.waveforms = new ExtendedBeatFiducials[beats];
            data.beats = new BeatMarkers[beats];
            data.secondaryBeats = new BeatMarkers[beats];
            for (int i = 0; i < beats; i++) {
                // Each later beat is 400 samples on, so lead 0's second beat runs from its P onset
                // at 460 to its secondary offset at 700, inside the 1000 samples.
                int shift = 400 * i;
                data.waveforms[i] = qrs(100 + shift, 150 + shift);
                data.beats[i] = lead == 1 ? wave(-1, -1, -1) : wave(60 + shift, 70 + shift, 80 + shift);
                data.secondaryBeats[i] = wave(200 + shift, 250 + shift, 300 + shift);
            }
            leads.add(data);
        }
        List<LeadData2> aligned = WaveAligner.alignWaves(results, leads);
        for (int lead = 0; lead < 5; lead++) {
            assertEquals(1, aligned.get(lead).getWaveforms().length);
            assertEquals(100, aligned.get(lead).getWaveforms()[0].getP());
            // Lead 1's missing P stays -1 after alignment; it is not taken from the other leads.
            assertEquals(lead == 1 ? -1 : 60, aligned.get(lead).getBeats()[0].getOnset());
            assertEquals(300, aligned.get(lead).getSecondaryBeats()[0].getOffset());
        }
    }
}
