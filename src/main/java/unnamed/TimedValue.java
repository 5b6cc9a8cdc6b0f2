package unnamed;

/**
 * Helper class that keeps value associated with index.
 */
public final class TimedValue {

    /**
     * Value.
     */
    public double value;
    /**
     * Index.
     */
    public int index;

    /**
     * Converts instance to text.
     */
    @Override
    public final String toString() {
        // Prints the value before the index.
        return "[" + value
                + ", " + index
                + ']';
    }


}
