/*
 * Builds a new list per lead in which samples inside each range become the mean of the m = 3
 * samples centred on them, and all other samples are copied as doubles. filter walks the ranges in
 * array order, copies the gap before each one, and lets filterRange average the range with a
 * sliding sum.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies a 3-sample moving average inside each given range;
 * samples outside the ranges are copied unchanged.
 */
public final class MovingAverageFilter {
    private SampleRange[] pacemakerRanges;
    private long m = 3;

    public MovingAverageFilter(SampleRange[] pacemakerRanges) {
        this.pacemakerRanges = pacemakerRanges;
    }

    private void filterRange(List<? extends Number> in, List<Double> out, SampleRange range) {
        // For m = 3, halfM is 1 and sample i averages i-1..i+1, so each range needs one sample of
        // margin on both sides of the list.
        long halfM = (m / 2);
        long a = (range.start - halfM);
        long b = (a + m) - 1;
        double acc = 0;
        // Preloads the first m - 1 samples, e.g. start 10 sums in[9] and in[10]; each step then
        // adds in[i + 1], writes the mean and drops in[i - 1].
        for (long i = a; i < b; i++) {
            acc += in.get((int) i).doubleValue();
        }
        for (long i = range.start; i <= range.end; i++) {
            acc += in.get((int) (i + halfM)).doubleValue();
            out.set((int) i, acc / (double) m);
            acc -= in.get((int) (i - halfM)).doubleValue();
        }
    }

    private List<Double> filter(List<? extends Number> in) {
        List<Double> out = new ArrayList<>(in.size());
        for (int i = 0; i < in.size(); i++)
            out.add(0d);
        // Ranges are expected in ascending, non-overlapping order; pos resumes just after each
        // range's inclusive end.
        long pos = 0;
        for (int ri = 0; ri < pacemakerRanges.length; ri++) {
            SampleRange range = pacemakerRanges[ri];
            while (pos < range.start) {
                out.set((int) pos, in.get((int) pos).doubleValue());
                pos++;
            }
            filterRange(in, out, range);
            pos = range.end + 1;
        }
        // Copies the tail after the last range, or the whole list when there are no ranges.
        while (pos < in.size()) {
            out.set((int) pos, in.get((int) pos).doubleValue());
            pos++;
        }
        return out;
    }

    public final List<List<Double>> filterAll(List<List<Double>> all) {
        List<List<Double>> result = new ArrayList<>();
        for (List<Double> currList : all) {
            result.add(filter(currList));
        }
        return result;
    }
}
