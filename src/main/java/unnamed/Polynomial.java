package unnamed;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Immutable representation of a polynomial.
 */
public final class Polynomial implements Serializable {

    /**
     * Coefficients of the polynomial, ordered by degree -- i.e., coefficients[0] is the constant
     * term and coefficients[n] is the coefficient of x^n where n is the degree of the polynomial.
     */
    final double[] coefficients;

    /**
     * Construct a polynomial with the given coefficients. The first element of the coefficients
     * array is the constant term. Higher degree coefficients follow in sequence. Only the first
     * four coefficients are used and trailing zero coefficients among them are dropped.
     * <p>
     * The constructor makes a copy of the input array and assigns the copy to the coefficients
     * property.
     * </p>
     *
     * @param c Polynomial coefficients.
     * @exception NullArgumentException if {@code c} is {@code null}.
     */
    public Polynomial(final double[] c)
            throws NullArgumentException,
            OutOfRangeException {
        ByteUtil.checkNotNull(c);
        // c needs at least four entries, since c[3] is read first. Trailing zeros among the first
        // four are dropped but one coefficient is always kept: {1, 2, 0, 0} keeps {1, 2}, and {0,
        // 0, 0, 0} keeps {0}. Entries past the fourth are ignored.
        int plen = 4;
        for (; plen > 1; plen--) {
            if (c[plen - 1] != 0) {
                break;
            }
        }
        this.coefficients = new double[plen];
        // Copy the coefficients array so that subsequent changes in the input 
        // array are not reflected in the coefficients array.
        System.arraycopy(c, 0, this.coefficients, 0, plen);
    }

    /**
     * Returns a string representation for this instance.
     *
     * @return a string representing the polynomial
     */
    @Override
    public final String toString() {
        // The constant is printed only when non-zero, and unit coefficients print without a
        // number, e.g. {0, -1, 3} prints "-x + 3 x^2".
        final StringBuilder s = new StringBuilder();
        if (coefficients[0] == 0.0) {
            if (coefficients.length == 1) {
                return "0";
            }
        } else {
            s.append(toString(coefficients[0]));
        }
        for (int i = 1; i < coefficients.length; ++i) {
            if (coefficients[i] != 0.0) {
                if (s.length() > 0) {
                    if (coefficients[i] < 0.0) {
                        s.append(" - ");
                    } else {
                        s.append(" + ");
                    }
                } else {
                    if (coefficients[i] < 0.0) {
                        s.append("-");
                    }
                }
                final double absAi = MathUtil.abs(coefficients[i]);
                if (absAi - 1.0 != 0.0) {
                    s.append(toString(absAi));
                    s.append(' ');
                }
                s.append("x");
                if (i > 1) {
                    s.append('^');
                    s.append(Integer.toString(i));
                }
            }
        }
        return s.toString();
    }

    /**
     * Present a double as a string, removing trailing ".0" if necessary.
     *
     * @param d double value to present.
     * @return the double as a string, without a trailing ".0".
     */
    private static String toString(final double d) {
        // 2.0 prints as "2"; 2.5 is unchanged.
        final String s = Double.toString(d);
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    @Override
    public final int hashCode() {
        // Because construction drops trailing zeros and ignores later entries, {1, 2, 0, 0} and
        // {1, 2, 0, 0, 9} are equal and hash alike.
        return 31 + Arrays.hashCode(coefficients);
    }

    @Override
    public final boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Polynomial)) {
            return false;
        }
        Polynomial test = (Polynomial) other;
        return Arrays.equals(this.coefficients, test.coefficients);
    }
}
