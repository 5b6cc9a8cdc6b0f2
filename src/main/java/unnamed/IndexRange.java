/*
 * Mutable record of start, end, length and index that sorts by start through the RangeOrdered
 * interface.
 */
package unnamed;

public final class IndexRange implements RangeOrdered {

     public int start, end, length, index;

    @Override
    public final int compareTo(Object obj) {
        // The argument must be a RangeOrdered, otherwise this throws ClassCastException.
        RangeOrdered pir = (RangeOrdered) obj;

        // Compares this start against the other object's getSampleCount value. For example, 10
        // against 25 gives a negative result, so sorting puts 10 first, and equal values give 0.
        Integer pi = getSampleCount();
        return pi.compareTo(pir.getSampleCount());
    }

    @Override
    public final int getSampleCount() {
        return start;
    }

    @Override
    public final int getBeatCount() {
        return end;
    }

    @Override
    public final int getIndex() {
        return index;
    }

    @Override
    public final int getDuration() {
        return length;
    }

    @Override
    public final String toString() {
        return "[" + start
                + ", " + end
                + ", " + index
                + ", " + length
                + ']';
    }

}
