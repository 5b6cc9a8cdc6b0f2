/*
 * Exposes the chosen representative beat of a lead: its wave positions and amplitude, which
 * evolution result it is, its match score and whether it is usable.
 */
package unnamed;

/**
 * The representative beat of a lead (WaveFeatures): which beat it is, how well it matches the
 * others and whether it is usable.
 */
public interface Interval {

    int getPeakIndex();

    int getEndIndex();

    int getMidIndex();

    double getAmplitude();

    /** Index of the representative beat among the lead's evolution results. */
    int getKind();

    /** Lower is better; the lead with the lowest score gives the representative. */
    double getScore();

    boolean isValid();
}
