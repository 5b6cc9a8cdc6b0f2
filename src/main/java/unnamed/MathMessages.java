/*
 * Holds fixed English patterns whose numbered holes are filled by the caller's arguments; format
 * ignores the locale and returns the pattern still unfilled.
 */
package unnamed;

import java.util.Locale;

/**
 * The messages of the math exceptions. The texts are English for every locale.
 */
public enum MathMessages implements MessagePattern {

    NO_DATA("no data"),
    NULL_NOT_ALLOWED("null is not allowed"),
    OUT_OF_RANGE_SIMPLE("{0} out of [{1}, {2}] range"),
    DIMENSIONS_MISMATCH_SIMPLE("{0} != {1}"),
    /**
     * The holes run in reverse, so arguments 3 and 2 name the points and 1 and 0 give their
     * values.
     */
    NOT_STRICTLY_INCREASING_SEQUENCE("points {3} and {2} are not strictly increasing ({1} >= {0})"),
    NOT_ENOUGH_POINTS_IN_SPLINE_PARTITION("spline partition must have at least {0} points, got {1}"),
    EMPTY_POLYNOMIALS_COEFFICIENTS_ARRAY("empty polynomials coefficients array"),
    ILLEGAL_STATE("illegal state"),
    INTERNAL_ERROR("internal error, please fill a bug report at {0}");

    private final String text;

    MathMessages(String text) {
        this.text = text;
    }

    @Override
    public String format(Locale locale) {
        return text;
    }
}
