package unnamed;

import java.io.Serializable;

/**
 * Keeps range of a fragment together with number of its occurances.
 */
public final class RangeCounter implements Serializable {

    /**
     * Begin of the range.
     */
    public int begin;
    /**
     * End of the range.
     */
    public int end;
    /**
     * Number of occurances.
     */
    public int count;

}
