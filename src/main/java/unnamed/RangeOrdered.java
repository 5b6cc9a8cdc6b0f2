/*
 * Extends raw Comparable, so compareTo takes any Object and implementors must cast it themselves.
 */
package unnamed;

/**
 * A sample range (IndexRange) that sorts by its start.
 */
@SuppressWarnings("rawtypes")
public interface RangeOrdered extends Comparable {

    /** First sample of the range. */
    int getSampleCount();

    /** Last sample of the range. */
    int getBeatCount();

    int getIndex();

    int getDuration();
}
