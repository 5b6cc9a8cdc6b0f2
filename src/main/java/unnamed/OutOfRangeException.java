/*
 * Constructors that pick a MathMessages pattern and its arguments for each kind of failure. All of
 * them funnel through the private pattern, value and varargs constructor into
 * MathArgumentException, which stores the pattern and arguments for message formatting.
 */
package unnamed;

/**
 * Thrown for missing data, mismatched dimensions, values out of range and
 * sequences that are not strictly increasing.
 */
public final class OutOfRangeException extends MathArgumentException {
    
    /**
     * Construct the exception.
     */
    public OutOfRangeException() {
        this(MathMessages.NO_DATA);
    }

    private OutOfRangeException(final MessagePattern pattern,
            final int begin,
            final int end) {
        // Boxing end into an array selects the varargs constructor below, so the message arguments
        // are begin, end.
        this(pattern,       
             Integer.valueOf(begin),
             new Object[] { Integer.valueOf(end) });
    }

    public OutOfRangeException(final MessagePattern pattern) {
        super(pattern);
    }

    public OutOfRangeException(final Number index,
            final Number lo,
            final Number hi) {
        this(MathMessages.OUT_OF_RANGE_SIMPLE, index, lo, hi);
    }

    private OutOfRangeException(final MessagePattern pattern,
            final Number wrong,
            final Object ... arguments) {
        super(pattern, wrong, arguments);
    }

    public OutOfRangeException(int wrong, int expected) {
        // Two ints match the private int, int constructor, giving the arguments wrong, expected.
        this(MathMessages.DIMENSIONS_MISMATCH_SIMPLE, wrong, expected);
    }

    private OutOfRangeException(final MessagePattern pattern,
            final Number wrong,
            final Number lo,
            final Number hi) {
        this(pattern, wrong, new Object[] { lo, hi });
    }

    public OutOfRangeException(final MessagePattern pattern,
            final Number argument,
            final Number max) {
        this(pattern, argument, new Object[] { max });
    }

    public OutOfRangeException(final Number xx0,
            final Number xx1,
            final int idx) {
        // Arguments go out as xx0, xx1, idx, idx - 1. For example, idx 3 gives 3 and 2 as the last
        // two.
        this(MathMessages.NOT_STRICTLY_INCREASING_SEQUENCE, xx0, xx1, Integer.valueOf(idx), Integer.valueOf(idx - 1));
    }
}
