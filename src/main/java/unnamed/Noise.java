/*
 * One noise estimate per sample, kept in a public mutable array.
 */
package unnamed;

/**
 * Noise estimate of a lead, one value per sample.
 */
public final class Noise {

    public double[] noise;
}
