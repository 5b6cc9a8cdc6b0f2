/*
 * Computes centered moving averages in one pass with a running sum, and keeps one shared cache of
 * the last smoothed array; smooth and clearCache both lock on the class.
 */
package unnamed;

/**
 * Centered moving averages. Near the ends the window is cut to the samples that exist.
 */
public final class MovingWindowFilter {

    /**
     * The cache is keyed on array identity and width, not on content, so an array changed in place
     * after smoothing still returns the earlier result.
     */
    private static double[] cachedInput;
    private static int cachedWidth;
    private static double[] cachedResult;

    private MovingWindowFilter() {
    }

    /** Mean of the width samples centered on each sample; width 5 averages i-2 to i+2. */
    public static double[] movingAverage(double[] signal, int width) {
        double[] result = new double[signal.length];
        // An even width puts the extra sample ahead: width 4 covers i-1 to i+2.
        int before = (width - 1) / 2;
        int after = width / 2;
        double sum = 0.0;
        int from = 0;
        int to = 0;
        for (int i = 0; i < signal.length; i++) {
            while (to < signal.length && to <= i + after) {
                sum += signal[to++];
            }
            while (from < i - before) {
                sum -= signal[from++];
            }
            // to - from counts only samples that exist: for [1,2,3,4,5] and width 3, index 0
            // averages 1 and 2 to 1.5, and index 4 averages 4 and 5 to 4.5.
            result[i] = sum / (to - from);
        }
        return result;
    }

    /**
     * movingAverage, remembered for the last array and width asked for; the result is shared, so
     * callers must not change it.
     */
    public static synchronized double[] smooth(double[] signal, int width) {
        if (signal != cachedInput || width != cachedWidth) {
            cachedResult = movingAverage(signal, width);
            cachedInput = signal;
            cachedWidth = width;
        }
        return cachedResult;
    }

    public static synchronized void clearCache() {
        cachedInput = null;
        cachedResult = null;
    }
}
