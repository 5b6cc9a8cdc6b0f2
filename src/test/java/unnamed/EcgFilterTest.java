/*
 * Checks EcgFilter.filterEcg on a synthetic 10 s record at 500 Hz. The record is Gaussian P, Q, R,
 * S and T waves plus 50 Hz hum, with an offset, a slow sine and a linear drift added on top. The
 * filter must take the added baseline off while keeping each R peak in place and its height over
 * the PR segment. It must also refuse a sampling rate too low for its low pass.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prirefen.alg.ecg.exceptions.IllegalFrequencyException;

import org.junit.Test;

public class EcgFilterTest {

    private static final double FS = 500;

    /**
     * A Gaussian bump centred at center, with standard deviation width and peak height, all in
     * seconds and microvolts.
     */
    private static double wave(double t, double center, double width, double height) {
        return height * Math.exp(-0.5 * Math.pow((t - center) / width, 2));
    }

    /** P, Q, R, S and T waves in microvolts, R every 0.8 s from 0.4 s on. */
    private static double ecg(double t) {
        double v = 0;
        // At 500 Hz, the first R falls on sample 200, with one every 400 samples after it.
        for (double r = 0.4; r < 10; r += 0.8) {
            v += wave(t, r - 0.18, 0.02, 150) + wave(t, r - 0.025, 0.008, -100) + wave(t, r, 0.01, 1200)
                    + wave(t, r + 0.025, 0.01, -250) + wave(t, r + 0.3, 0.05, 300);
        }
        return v;
    }

    @Test
    public void filterEcgTakesTheDriftOffAndKeepsTheWaves() throws Exception {
        double[] signal = new double[5000];
        double[] cleanWithHum = new double[5000];
        for (int i = 0; i < signal.length; i++) {
            double t = i / FS;
            cleanWithHum[i] = ecg(t) + 50 * Math.sin(2 * Math.PI * 50 * t);
            // The added baseline is an offset of 500, a 0.25 Hz sine of 300, and a drift of 30 per
            // second that reaches 300 by 10 s.
            signal[i] = cleanWithHum[i] + 500 + 300 * Math.sin(2 * Math.PI * 0.25 * t) + 30 * t;
        }
        double[] out = EcgFilter.filterEcg(signal, FS, FS / 500);

        // Only the baseline comes off: the hum passes untouched (the output is signalStraight, which
        // the analysis smooths itself). Besides waves and hum, what is left spans under 80, where
        // drift and offset spanned 200 to 1100.
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        // The first and last second are left out of the residual range.
        for (int i = 500; i < 4500; i++) {
            min = Math.min(min, out[i] - cleanWithHum[i]);
            max = Math.max(max, out[i] - cleanWithHum[i]);
        }
        assertTrue("residual drift " + (max - min), max - min < 80);
        // For each R at 200 + 400k, the largest output within 20 samples either side must lie
        // within 1 sample of it. The height check compares R with the sample 40 earlier, which is
        // 80 ms.
        for (int r = 200; r < 5000; r += 400) {
            int top = r - 20;
            for (int i = r - 20; i <= r + 20; i++) {
                top = out[i] > out[top] ? i : top;
            }
            assertEquals(r, top, 1);
            // R height over the PR segment as built
            assertEquals(cleanWithHum[r] - cleanWithHum[r - 40], out[r] - out[r - 40], 40);
        }
    }

    @Test(expected = IllegalFrequencyException.class)
    public void filterEcgRejectsARateTooLowForItsLowPass() throws Exception {
        // Sampling at 50 Hz is refused.
        EcgFilter.filterEcg(new double[1000], 50, 0.1);
    }
}
