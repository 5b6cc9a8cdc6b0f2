/*
 * Estimates a lead's baseline from medians: baseline takes one median over the whole signal, and
 * isoelectricSteps takes one per block and reports the jumps between them. Both go through the
 * private median, which sorts a copy, so the caller's array is never reordered.
 */
package unnamed;

import com.prirefen.alg.ecg.exceptions.IllegalFrequencyException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Isoelectric level of a raw lead.
 */
public final class SignalFilters {

    /**
     * Splits the signal into one-second blocks (500 samples times scale) and takes each block's
     * median as its isoelectric level. A step {block start, level} is reported where the level
     * moves away from the current one by more than a tenth of the signal's 1st-99th percentile
     * spread; a steady baseline gives no steps.
     */
    public static List<double[]> isoelectricSteps(double[] signal, double frequency, double scale)
            throws IllegalFrequencyException {
        if (frequency <= 0) {
            throw new IllegalFrequencyException("Frequency must be positive: " + frequency);
        }
        // Block length depends on scale alone, e.g. scale 1 gives 500 samples; frequency is only
        // checked to be positive.
        int block = Math.max(1, (int) Math.round(500.0 * scale));
        // The signal is sorted as a clone, so the caller's sample order stays intact for the block
        // medians below.
        double[] sorted = signal.clone();
        Arrays.sort(sorted);
        // Percentile indices are truncated: with 5000 samples they are 49 and 4949. An empty
        // signal gives a limit of 0 and no loop passes.
        double limit = sorted.length == 0 ? 0
                : 0.1 * (sorted[(int) (0.99 * (sorted.length - 1))] - sorted[(int) (0.01 * (sorted.length - 1))]);
        List<double[]> steps = new ArrayList<>();
        double level = Double.NaN;
        for (int start = 0; start < signal.length; start += block) {
            // The first block is always measured; e.g. 5200 samples in blocks of 500 leave a
            // 200-sample tail, under 250, which is dropped.
            if (start > 0 && signal.length - start < block / 2) {
                break; // a short tail block gives no reliable level
            }
            double median = median(signal, start, Math.min(signal.length, start + block));
            // The first block only sets the reference level, so a record whose levels all stay
            // within the limit returns an empty list.
            if (Double.isNaN(level)) {
                level = median;
            } else if (Math.abs(median - level) > limit) {
                level = median;
                steps.add(new double[]{start, level});
            }
        }
        return steps;
    }

    /**
     * Median of the whole signal, the level most samples of an ECG sit at.
     */
    public static double baseline(double[] signal) {
        return median(signal, 0, signal.length);
    }

    /**
     * An empty range gives 0; an even count averages the middle two, e.g. {1, 2, 3, 4} gives 2.5.
     */
    private static double median(double[] signal, int from, int to) {
        if (to <= from) {
            return 0;
        }
        double[] part = Arrays.copyOfRange(signal, from, to);
        Arrays.sort(part);
        return part.length % 2 == 1 ? part[part.length / 2] : (part[part.length / 2 - 1] + part[part.length / 2]) / 2;
    }
}
