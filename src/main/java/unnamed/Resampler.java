/*
 * Stretches each lead to its output length (endSample - startSample + 1) by filling a
 * zero-initialised list. Output index i and fractional input index idx1 advance together: idx1
 * grows by 1/scale per output in the copy and interpolation parts and by 1 inside a range. Around
 * each range it copies scale/2 samples, interpolates until just before range.start, copies scale/2
 * more, then copies through range.end. The same pattern without a range covers the rest of the
 * output after the last range.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Upsamples ECG leads by linear interpolation with the factor {@code scale}.
 * Up to the end of each given range, samples are copied one input sample per
 * output sample instead of being interpolated.
 */
public final class Resampler {
    private SampleRange[] pacemakerRanges;
    private double scale;

    /**
     * @param pacemakerRanges sample ranges that are copied without interpolation (must be non-null)
     * @param outputFs        resampling factor
     */
    public Resampler(SampleRange[] pacemakerRanges, double outputFs) {
        this.pacemakerRanges = pacemakerRanges;
        this.scale = outputFs;
    }

    private <T extends Number> List<Double> resample(List<T> in, long count) {
        List<Double> out = new ArrayList<>((int) count);
        for (int i = 0; i < (int) count; i++)
            out.add(0d);
        long i = 0;
        double idx1 = 0;
        final double stepSize = 1.0 / scale;
        // Half the factor, truncated, e.g. scale 4 gives 2 copied samples before and after each
        // interpolated stretch.
        final long minSpaceNeeded = (long) (scale * 0.5);
        for (int ri = 0; ri < pacemakerRanges.length; ri++) {
            final SampleRange range = pacemakerRanges[ri];

            // 1st PART: copy samples
            for (int ii = 0; ii < minSpaceNeeded; ii++) {
                // The cast truncates idx1, so each copied output repeats the nearest lower input
                // sample.
                out.set((int) i++, in.get((int) idx1).doubleValue());
                idx1 += stepSize;
            }

            // 2nd PART: main sampling up to just before range
            long nextRangeNeed = (range.start - minSpaceNeeded - 1);
            // range.start is compared with output indices, and interpolation runs in whole blocks
            // of scale outputs, so i can pass nextRangeNeed by up to one block.
            while (i < nextRangeNeed) {
                final double val1 = in.get((int) idx1).doubleValue();
                final double val2 = in.get((int) idx1 + 1).doubleValue();
                // Each block steps from in[idx1] toward in[idx1 + 1], e.g. values 10 and 14 with
                // scale 4 give 10, 11, 12, 13; the look-ahead needs idx1 below the last input
                // index.
                final double slope = (val2 - val1) / scale;
                // Comparing an int with the double scale runs the block ceil(scale) times for a
                // fractional factor, e.g. 3 times for 2.5.
                for (int ii = 0; ii < scale; ii++) {
                    out.set((int) i++, val1 + slope * (double) ii);
                    idx1 += stepSize;
                }
            }

            // 3rd PART: copy samples
            for (int ii = 0; ii < minSpaceNeeded; ii++) {
                out.set((int) i++, in.get((int) idx1).doubleValue());
                idx1 += stepSize;
            }

            // 4th PART: copy up to the range end, one input sample per output sample
            while (i < range.end) {
                out.set((int) i++, in.get((int) idx1).doubleValue());
                // Inside a range idx1 moves one full input sample per output, so range samples are
                // copied without stretching.
                idx1 += 1.0;
            }
        }

        // 1st PART: copy samples
        for (int ii = 0; ii < minSpaceNeeded; ii++) {
            out.set((int) i++, in.get((int) idx1).doubleValue());
            idx1 += stepSize;
        }

        // 2nd PART: main sampling
        long nextRangeNeed = count - minSpaceNeeded;
        // The tail interpolation stops at count - minSpaceNeeded (e.g. 4998 for count 5000 and
        // scale 4), leaving the final copy part to write the last outputs.
        while (i < nextRangeNeed) {
            double val1 = in.get((int) idx1).doubleValue();
            double val2 = in.get((int) idx1 + 1).doubleValue();
            double slope = (val2 - val1) / scale;
            for (int ii = 0; ii < scale; ii++) {
                out.set((int) i++, val1 + slope * (double) ii);
                idx1 += stepSize;
            }
        }

        // 3rd PART: copy samples
        for (int ii = 0; ii < minSpaceNeeded; ii++) {
            out.set((int) i++, in.get((int) idx1).doubleValue());
            idx1 += stepSize;
        }

        return out;
    }

    public final List<List<Double>> resampleAll(List<LeadInfo> leads, List<List<Double>> all) {
        List<List<Double>> result = new ArrayList<>();
        for (int l = 0; l < all.size(); l++) {
            // The output length comes from the lead's inclusive sample range, e.g. startSample 1
            // and endSample 5000 give 5000; leads and all are paired by index.
            long count = (leads.get(l).endSample - leads.get(l).startSample) + 1;
            List<Double> res = resample(all.get(l), count);
            result.add(res);
        }
        return result;
    }
}
