/*
 * Plain holder of one wave's onset, peak, offset, length, amplitude, slope and inverted flag,
 * exposed through the Interval interface. The interface getters read these fields as follows:
 * getPeakIndex returns onset, getEndIndex peak, getMidIndex offset, getKind length, getScore slope
 * and isValid inverted.
 */
package unnamed;

public final class WaveFeatures implements Interval {

    public int onset, peak, offset, length;

    public double amplitude, slope;

    public boolean inverted;

    @Override
    public final int getPeakIndex() {
        return onset;
    }

    @Override
    public final int getEndIndex() {
        return peak;
    }

    @Override
    public final int getMidIndex() {
        return offset;
    }

    @Override
    public final double getAmplitude() {
        return amplitude;
    }

    @Override
    public final int getKind() {
        return length;
    }

    @Override
    public final double getScore() {
        return slope;
    }

    @Override
    public final boolean isValid() {
        return inverted;
    }

    @Override
    public final String toString() {
        return "[" + onset
                + ", " + peak
                + ", " + offset
                + ", " + amplitude
                + ", " + length
                + ", " + slope
                + ", " + inverted
                + ']';
    }

}
