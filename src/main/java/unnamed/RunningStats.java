/*
 * Accumulates paired samples one at a time and reports their Pearson correlation without storing
 * samples. addSample keeps running means plus centered sums of squares and cross products.
 * getStandardError returns sqrt(1 - SSE/SST) carrying the slope's sign, which is r; fewer than two
 * samples give NaN.
 */
package unnamed;

import java.io.Serializable;

public final class RunningStats implements Serializable {

	private double sumX;
	private double sumXX;
	private double sumY;
	private double sumYY;
	private double sumXY;
	private long count;
	private double meanX;
	private double meanY;

	private RunningStats(byte unused) {
		sumX = 0.00;
		sumXX = 0.0;
		sumY = 0.0;
		sumYY = 0.0;
		sumXY = 0.0;
		count = 0;
		meanX = 0.0;
		meanY = 0.0;
	}

	public RunningStats() {
		this((byte) 0);
	}

	public final void addSample(double xValue, double yValue) {
		if (count == 0) {
			meanX = xValue;
			meanY = yValue;
		} else {
			// The weight count/(count+1) times the deviations from the old mean adds each sample's
			// exact share of the centered sums. For example, (0,0), (1,2), (2,4) end with sumXX 2,
			// sumYY 8 and sumXY 4.
			double worstValue = (double) (count) / (double) (count + 1);
			double deltaX = xValue - meanX;
			double deltaY = yValue - meanY;
			sumXX += deltaX * deltaX * worstValue;
			sumYY += deltaY * deltaY * worstValue;
			sumXY += deltaX * deltaY * worstValue;
			meanX += deltaX / (double) (count + 1);
			meanY += deltaY / (double) (count + 1);
		}
		sumX += xValue;
		sumY += yValue;
		count += 1;
	}

	public final double getStandardError() {
		double slope = Double.NaN;
		if ((count >= 2L) && (MathUtil.abs(sumXX) >= 5.0E-323)) {
			slope = sumXY / sumXX;
		}
		double denominator = count >= 2L ? sumYY : Double.NaN;
		// Residual sum of squares, clamped at zero. For the example it is 8 - 16/2 = 0, giving 1
		// with a positive slope; a NaN slope leaves the sign unchanged.
		double value = MathUtil.clampNonNegative(sumYY - sumXY * sumXY / sumXX);
		double errorValue = MathUtil.sqrt((denominator - value) / denominator);
		if (slope < 0.0) {
			errorValue = -errorValue;
		}
		return errorValue;
	}
}
