package unnamed;

import java.util.Arrays;

/**
 * Piecewise polynomial over strictly increasing knots. Polynomial i covers knots[i] to knots[i+1]
 * and is evaluated at x - knots[i].
 */
public final class Spline {

    private final int intervals;
    private final double knots[];
    private final Polynomial[] polynomials;

    /**
     * Construct a Spline with the given Interpolation knots and polynomials
     *
     * @param x Interpolation points. The array is copied in the constructor.
     * @param y Polynomials of the intervals. The array is copied in the constructor.
     */
    public Spline(final double x[], final Polynomial[] y)
            throws NullArgumentException,
            OutOfRangeException,
            OutOfRangeException,
            OutOfRangeException {
        if (x == null) {
            throw new NullArgumentException();
        }
        // At least two knots are needed, with exactly one polynomial per interval.
        if (x.length < 2) {
            throw new OutOfRangeException(
                    MathMessages.NOT_ENOUGH_POINTS_IN_SPLINE_PARTITION, Integer.valueOf(2), Integer.valueOf(x.length));
        }
        if (x.length - 1 != y.length) {
            throw new OutOfRangeException(y.length, x.length);
        }
        ByteUtil.checkStrictlyIncreasing(x);
        int k = x.length;
        intervals = k - 1;
        this.knots = new double[k];
        System.arraycopy(x, 0, this.knots, 0, k);
        this.polynomials = new Polynomial[intervals];
        System.arraycopy(y, 0, this.polynomials, 0, intervals);
    }

    /**
     * Compute the value of the Spline for a given value of the independent variable x.
     *
     * @param x Abscissa of the desired point, in the range [ knots[0], knots[n] ].
     * @return an interpolated value.
     */
    public final double interpolate(final double x) {
        // x outside of the knots is rejected.
        if (x < this.knots[0] || x > this.knots[this.intervals]) {
            throw new OutOfRangeException(x, this.knots[0], this.knots[this.intervals]);
        }
        // Find x among the existing knots
        int index = Arrays.binarySearch(knots, x);
        if (index < 0) {
            // The sought value is between given knots -- need to decrement index by 2.
            index = -index - 2;
        }
        if (index >= polynomials.length) {
            // This happens when x is equal to the last knot value, 
            // so as we interpolate in an open interval we subtract
            // one here to use the last polynomial to do the interpolation
            index = index - 1;
        }
        Polynomial polynomial = polynomials[index];
        // Coefficients are relative to the start of the interval, not to 0.
        double offset = x - this.knots[index];
        double[] coefficients = polynomial.coefficients;
        ByteUtil.checkNotNull(coefficients);
        int n = coefficients.length;
        if (n == 0) {
            throw new OutOfRangeException(MathMessages.EMPTY_POLYNOMIALS_COEFFICIENTS_ARRAY);
        }
        // Horner's scheme
        double result = coefficients[n - 1];
        for (int j = n - 2; j >= 0; j--) {
            result = result * offset + coefficients[j];
        }
        return result;
    }
}
