/*
 * Small double helpers: sqrt delegates to Math.sqrt, abs clears the sign bit, and clampNonNegative
 * maps negatives to 0.0.
 */
package unnamed;

public final class MathUtil {

	static {
		StrictMath.log(Double.MAX_VALUE);
	}

	public static double sqrt(double value) {
		return Math.sqrt(value);
	}

	public static double abs(double value) {
		long bits = Double.doubleToRawLongBits(value);
		// Clearing bit 63 turns -0.0 into 0.0 and leaves NaN as NaN.
		bits = bits & 0x7fffffffffffffffL;
		return Double.longBitsToDouble(bits);
	}

	/**
	 * Positive values pass through, negatives give 0.0 and NaN gives NaN. A zero of either sign
	 * returns +0.0, because the two bit patterns compared always differ.
	 */
	public static double clampNonNegative(double value) {
		double lowerBound = 0.0;
		if (lowerBound > value) {
			return lowerBound;
		}
		if (lowerBound < value) {
			return value;
		}
		if (lowerBound != value) {
			return Double.NaN;
		}
		long zeroBits = Double.doubleToRawLongBits(lowerBound);
		long negativeZeroBits = Double.doubleToRawLongBits(-lowerBound);
		if (zeroBits == negativeZeroBits) {
			return value;
		}
		return lowerBound;
	}
}
