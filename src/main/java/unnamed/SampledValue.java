package unnamed;

/**
 * Helper class that keeps value associated with index.
 */
public final class SampledValue {

    /**
     * Value of the sample.
     */
    public double amplitude;
    /**
     * Sample number.
     */
    public int index;

    /**
     * Creates textual representation;
     */
    @Override
    public final String toString() {
        // Prints the amplitude before the index.
        return "[" + amplitude
               + ", " + index
               + ']';
    }

}
