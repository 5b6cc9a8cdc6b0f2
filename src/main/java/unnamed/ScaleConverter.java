/*
 * Multiplies every sample of every lead in place by nanoVolts / measurementScale, storing Double
 * values through raw List access.
 */
package unnamed;

import java.util.List;

public final class ScaleConverter {
    private double scale;

    public ScaleConverter(double nanoVolts, double measurementScale) {
        // e.g. 5000 and 1000 give a factor of 5, so a stored 12 becomes 60.0.
        scale = nanoVolts / measurementScale;
    }

    public final <T extends Number> void scaleAll(List<List<T>> all) {
        for (List leadList : all) {
            for (long i = 0, c = leadList.size(); i < c; i++) {
                int ii = (int) i;
                leadList.set(ii, ((Number) leadList.get(ii)).doubleValue() * scale);
            }
        }
    }
}
