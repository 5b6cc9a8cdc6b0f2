package unnamed;

import org.slf4j.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Computes the baseline of an ECG rhythm by interpolating between points
 * found before the QRS complexes.
 */
public final class TemplateBuilderAlt {

    private static final Logger LOGGER = LoggerHolder.getLogger(TemplateBuilderAlt.class);

    // No external instantiation.
    private TemplateBuilderAlt() {
    }

    /**
     * Interpolates baseline from search back points using a cubic
     * spline.
     *
     * @param samples Overall rhythm data.
     * @param fPoints Start full point of the QRS complex.
     * @param windowSize Window width.
     * @return Base line (overall rhythm without rest of the rhythm).
     * @throws NullArgumentException
     * @throws OutOfRangeException
     */
    public static SignalBundle interpolateBaseline(final double[] samples, int[] fPoints,
            final int windowSize) {
        // Each fPoint yields at most one anchor just before it, and a cubic spline through the
        // anchors becomes the baseline. With fewer than two anchors the baseline is flat at the
        // mean.
        double[] x;
        double[] y;
        // A quarter of the window, e.g. window 400 gives 100. Points at or before this are skipped
        // because the anchor search looks back up to a quarter window and must not read below
        // index 0. The loop stops at the first later point, so fPoints are expected in ascending
        // order.
        int minB = (int) Math.round(0.25 * windowSize);
        int sBorder = 0;
        // Anchors are searched on this copy before it is overwritten with spline values.
        double[] baseLine = samples.clone();
        List<double[]> searchPoints = new ArrayList<double[]>();
        List<double[]> backPoints;
        double sBack = 0;

        // Skip fpoints that are too close to the start of the rhythm.
        // If fewer than two points are left return flat baseline.
        while (sBorder < fPoints.length && fPoints[sBorder] <= minB) {
            sBorder++;
        }
        if (fPoints.length - sBorder < 2) {
            return flatBaseline(samples);
        }

        for (int i = sBorder; i < fPoints.length; i++) {
            double[] searchBack = new double[2];
            estimateAnchor(baseLine, searchBack, windowSize, fPoints[i]);

            // An x of 0 marks a search that found no anchor; real anchors always lie at index 1 or
            // later.
            if (0 != searchBack[0]) {
                searchPoints.add(searchBack);
            }
        }

        // Adjacent anchors with the same x are merged, since the spline rejects knots that are not
        // strictly increasing. Walking backwards keeps removals from shifting entries not yet
        // visited.
        for (int i = searchPoints.size() - 1; i > 0; i--) {

            if (searchPoints.get(i)[0] == searchPoints.get(i - 1)[0]) {
                searchPoints.remove(i);
            }
        }
        // Copied before addAnchors inserts extra points, so segments holds only the anchors
        // actually found.
        backPoints = new ArrayList<double[]>();
        for (int i = 0; i < searchPoints.size(); i++) {
            backPoints.add(searchPoints.get(i).clone());
        }

        SignalBundle temp = new SignalBundle();
        temp.segments = backPoints;

        // Absolute differences between the levels of consecutive back points.
        ArrayList<Double> derivative2Abs = new ArrayList<Double>();
        List<Double> d1 = new ArrayList<Double>();

        for (int i = 0; i < searchPoints.size(); i++) {
            d1.add(searchPoints.get(i)[1]);
        }

        for (int i = 1; i < searchPoints.size(); i++) {
            double d2 = Math.abs(d1.get(i) - d1.get(i - 1));
            derivative2Abs.add(d2);
        }

        if (derivative2Abs.size() == 0) {
            return flatBaseline(samples);
        }

        
        sBack = trimmedMean(derivative2Abs);
        addAnchors(searchPoints, derivative2Abs, sBack, samples.length);
        
        x = new double[searchPoints.size() + 2];
        y = new double[searchPoints.size() + 2];

        // The outer knots extend 10% past both ends and repeat the end levels. For example, 1000
        // samples give knots at -99 and 1099, so every index from 0 to length - 1 lies inside the
        // spline range.
        x[0] = -Math.round(samples.length * 0.1 - 1);
        y[0] = searchPoints.get(0)[1];

        for (int i = 0; i < searchPoints.size(); i++) {
            x[i + 1] = searchPoints.get(i)[0];
            y[i + 1] = searchPoints.get(i)[1];
        }

        x[x.length - 1] = Math.round(samples.length * 1.1 - 1);
        y[y.length - 1] = searchPoints.get(searchPoints.size() - 1)[1];

        Spline spline = ByteUtil.createSpline(x, y);

        for (int i = 0; i < baseLine.length; i++) {
            baseLine[i] = spline.interpolate(i);
        }

        temp.samples = baseLine;
        return temp;
    }

    /**
     * For each jump above five times the trimmed mean, inserts a point three quarters of the way
     * from the previous x, at the mean level; x 100 and 200 give 175. Walking backwards keeps
     * insertions from shifting entries still to be visited. The first and last levels are then
     * copied to x 0 and limit - 1.
     */
    private static void addAnchors(List<double[]> searchPoints, ArrayList<Double> derivative2Abs, double sBack, int limit) {
        for (int i = derivative2Abs.size() - 1; i >= 0; i--) {
            if (derivative2Abs.get(i) > 5 * sBack) {
                int prevIdx = i;
                double[] prevPts = searchPoints.get(prevIdx);
                double pFPoint = prevPts[0];

                double[] pts = searchPoints.get(i + 1);
                double xPoint = (3 * pts[0] + pFPoint) / 4;
                double yPoint = (prevPts[1] + pts[1]) / 2;
                searchPoints.add(i + 1, new double[] { xPoint, yPoint });
            }
        }

        // add uppper and lower limit of interpolation to make the starting and
        // the
        // ending points less outlying-like
        double[] $first = searchPoints.get(0).clone();
        $first[0] = 0;
        searchPoints.add(0, $first);
        
        double[] $last = searchPoints.get(searchPoints.size() - 1).clone();
        // the last point is placed at the end of the signal
        $last[0] = limit - 1;

        searchPoints.add($last);
    }

    /**
     * While more than six values remain, drops the current maximum and minimum, at most twice: 10
     * values become 8 then 6, while 7 values become 5 and stop. The caller guarantees a non-empty
     * list, so the division never divides by zero.
     */
    private static double trimmedMean(ArrayList<Double> derivative2Abs) {
        double sBack;
        ArrayList<Double> sDervAbs = new ArrayList<Double>(derivative2Abs);

        int noOfOutliersToRidxm = 2;
        while (noOfOutliersToRidxm > 0 && sDervAbs.size() > 6) {
            double max = 0;
            double min = Double.MAX_VALUE;
            for (int i = 0; i < sDervAbs.size(); i++) {
                double curr = sDervAbs.get(i);
                if (curr > max) {
                    max = curr;
                }
                if (curr < min) {
                    min = curr;
                }
            }
            // The argument is boxed as Double, so each call removes the first equal value, not the
            // element at an index.
            sDervAbs.remove(max);
            sDervAbs.remove(min);

            noOfOutliersToRidxm--;
            if (sDervAbs.size() < 7) {
                noOfOutliersToRidxm--;
            }
        }

        double sum = 0;
        for (int i = 0; i < sDervAbs.size(); i++) {
            sum += sDervAbs.get(i);
        }

        sBack = sum / sDervAbs.size();
        return sBack;
    }

    /**
     * Mean magnitude of the differences over 3% of the window from rxIndex, using whichever sign
     * occurs more often; ties go to positive. A window of 400 gives 12 samples. Returns 0 when the
     * span would pass the end. With a window under 17 the span is empty and the result is 0/0.
     */
    private static double averageSlope(final double[] samples, final int windowSize,
            final int rxIndex) {
        int slopeStart = rxIndex;
        int slopeEnd = slopeStart + (int) Math.round(0.03 * windowSize);

        double posDerivative = 0;
        double negDerivative = 0;
        int negDerivativeCount = 0;
        int posDerivativeCount = 0;

        // At the end of rhythm the slope can't be computed
        if (slopeEnd > samples.length) {
            return 0;
        }

        int i = slopeStart;
        while (i < slopeEnd) {
            double value = samples[i] - samples[i - 1];
            if (value >= 0) {
                posDerivativeCount++;
                posDerivative += value;
            } else {
                negDerivativeCount += 1;
                negDerivative -= value;
            }
            i++;
        }

        double beatSlope;
        if (posDerivativeCount >= negDerivativeCount) {
            beatSlope = posDerivative / posDerivativeCount;
        } else {
            beatSlope = negDerivative / negDerivativeCount;
        }

        return beatSlope;
    }

    /**
     * Finds a baseline point: rather than interpolating by simple meaning a
     * baseline point, we find a foot of the QRS complex preceding Rx wave.
     *
     * @param samples An array of raw samples.
     * @param fPoint An output array with baseline point's information - foot
     * @param wWidth Window width
     * @param rxIndex x-axis point representing position of the Rx
     */
    @Deprecated
    private static void estimateAnchor(final double[] samples, final double[] fPoint,
            final int wWidth, final int rxIndex) {
        // Looks back from rxIndex for a run of minSlopeNo consecutive differences flatter than 10%
        // of the beat slope; any steeper difference restarts the run. The anchor level is the mean
        // of the run's samples weighted by flatness, and its x is the middle of the run. Leaves
        // {0, 0} when nothing is found, which always happens when the beat slope is 0.
        double beatSlope;

        // Window 400 gives a run target of 24 and a search depth of 100.
        int minSlopeNo = (int) Math.round(0.06 * wWidth);
        int maxSearchingStart = (int) Math.round(0.25 * wWidth);
        List<double[]> slopes = new ArrayList<double[]>();

        // Compute average slope over 3% of the window width starting at the Rx index.
        beatSlope = averageSlope(samples, wWidth, rxIndex);

        boolean potentialFPointfound = false;
        while (true) {
                if (potentialFPointfound) {
                    break;
                }

                if (minSlopeNo <= 2) {
                    break;
                }

                int candidatesFound = 0;
                for (int point = 0; point < maxSearchingStart
                        && candidatesFound < minSlopeNo; point++) {
                    int pointIndex = rxIndex - point;
                    double value = Math.abs(samples[pointIndex] - samples[pointIndex - 1]);
                    //if the first derivative is smaller than one thousandth of the beat slope
                    if (value < 0.001 * beatSlope) {
                        value = 0.1;  // setting value to small number just to keep calculating results acceptable
                    }
                    if (value < 0.1 * beatSlope) {
                        double[] $aSlope = new double[] { 0, 0 };
                        $aSlope[0] = 0 + point;
                        // Flatter differences get larger weights; a difference equal to 5% of the
                        // slope weighs 5.
                        $aSlope[1] = (0.25 * beatSlope / value);

                        slopes.add($aSlope);
                        candidatesFound++;
                    } else {
                        slopes.clear();
                        candidatesFound = 0;
                    }
                }

                if (slopes.size() == minSlopeNo) {
                    potentialFPointfound = true;
                    break;
                }
                slopes.clear();
                // The compound assignment truncates to int: 24, 18, 13, 9, 6, 4, 3, 2, after which
                // the search gives up.
                minSlopeNo *= 0.75;
        }

        if (slopes.isEmpty()) {
            fPoint[0] = 0;
            fPoint[1] = 0;
            return;
        }

        double xFPoint;
        double avgValue = 0.0;
        double divPart = 0.0;

        for (int i = 0; i < slopes.size(); i++) {
            avgValue += samples[rxIndex - (int) slopes.get(i)[0]]
                    * slopes.get(i)[1];
            divPart += slopes.get(i)[1];
        }

        // Middle entry of the run, e.g. a target of 24 picks entry 11.
        int medianXPoint = (int) (Math.round(minSlopeNo / 2.0) - 1);

        xFPoint = rxIndex - (int) slopes.get(medianXPoint)[0];

        fPoint[1] = avgValue / divPart;
        fPoint[0] = xFPoint;
    }

    /**
     * Creates background samples filled up by a mean of whole rhythm.
     *
     * @param samples rhythm samples
     * @return baseline filled with the mean of the samples
     */
    private static SignalBundle flatBaseline(final double[] samples) {

        double[] baseLine = new double[samples.length];

        double[] middleYValue = {ByteUtil.rangeAverage(samples, 0, samples.length)};

        SignalBundle temp = new SignalBundle();
        ByteUtil.fillRange(baseLine, 0, baseLine.length, middleYValue[0]);

        // The segment list is empty, since no anchors were used.
        temp.segments = new ArrayList<double[]>();

        temp.samples = baseLine;
        return temp;
    }
}
