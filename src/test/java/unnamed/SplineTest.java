/*
 * Checks that ByteUtil.createSpline builds a natural cubic spline through the given knots, and
 * that createSpline, Spline.interpolate and the Spline and Polynomial constructors reject bad
 * input with a MathArgumentException whose message matches word for word.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class SplineTest {

    @Test
    public void naturalCubicSplineThroughThreePoints() {
        Spline spline = ByteUtil.createSpline(new double[] { 0, 1, 2 }, new double[] { 0, 1, 0 });
        assertEquals(1.0, spline.interpolate(1), 1e-12);
        assertEquals(0.0, spline.interpolate(2), 1e-12);
        // zero curvature at the ends: 1.5 x - 0.5 x^3 on the first interval
        assertEquals(0.6875, spline.interpolate(0.5), 1e-12);
        // The knots are symmetric about x = 1, so the second interval mirrors the first: 1.5 * 0.5
        // - 0.5 * 0.125 = 0.6875 at both 0.5 and 1.5.
        assertEquals(0.6875, spline.interpolate(1.5), 1e-12);
    }

    @Test
    public void badKnotsAndArgumentsAreRejected() {
        expectMessage("points 1 and 2 are not strictly increasing (1 >= 1)",
                () -> ByteUtil.createSpline(new double[] { 0, 1, 1 }, new double[] { 0, 1, 2 }));
        // Three knots against two values: the message compares the two lengths.
        expectMessage("3 != 2", () -> ByteUtil.createSpline(new double[] { 0, 1, 2 }, new double[] { 0, 1 }));
        Spline spline = ByteUtil.createSpline(new double[] { 0, 1 }, new double[] { 0, 1 });
        // A point outside the knot range throws instead of being extrapolated.
        expectMessage("2 out of [0, 1] range", () -> spline.interpolate(2));
        expectMessage("spline partition must have at least 2 points, got 1",
                () -> new Spline(new double[] { 0 }, new Polynomial[0]));
        expectMessage("null is not allowed", () -> new Polynomial(null));
    }

    /**
     * The test passes only if the call throws MathArgumentException with exactly this message; the
     * AssertionError from fail is not caught here, so a call that returns fails the test.
     */
    private static void expectMessage(String message, Runnable call) {
        try {
            call.run();
            fail("no exception for " + message);
        } catch (MathArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
