/*
 * Corrects a sampled signal against a curve fitted through its beats. filterEcg smooths the input,
 * finds pulse indices and searches long gaps between them for missed pulses. buildTemplate then
 * turns the pulses into knots at per-beat levels and samples a cubic spline through them at every
 * index. computeQuality scores a curve by comparing the smoothed input with the smoothed corrected
 * signal, and a curve from TemplateBuilderAlt is tried when that score is low. The input array
 * itself is returned when no pulses are found or no curve scores at least 0.6.
 */
package unnamed;

import com.prirefen.alg.ecg.exceptions.FilterException;

import org.slf4j.Logger;

import java.util.ArrayList;
import java.util.List;

public final class EcgFilter {

	private static final Logger LOG;

	static {
		LOG = LoggerHolder.getLogger(TemplateBuilderAlt.class);
	}

	/**
	 * windowSize scales every lag and gap limit in samples. The input must be longer than twice
	 * lagSamples; otherwise the trimmed array gets a negative size and the call throws.
	 */
	public static double[] filterEcg(double[] signal, double samplingRate, double windowSize) throws FilterException {
		MovingWindowFilter.clearCache();
		double[] filteredSignal = ByteUtil.removeBaseline(signal, samplingRate);
		double[] smoothedSignal = ByteUtil.lowPassFilter(filteredSignal, samplingRate);
		// Half-up rounding of 10×windowSize, so windowSize 1.5 gives 15 samples.
		int lagSamples = (int) ((10.0 * windowSize) + 0.5);
		double[] shifted = ByteUtil.shiftByLag(smoothedSignal, lagSamples);
		// Slides the middle of shifted down by lagSamples in place. For a 100-element array with
		// lag 10, indices 10..89 land at 0..79, and the stale tail 80..99 is then filled with
		// shifted[79].
		for (int index = lagSamples; index < shifted.length - lagSamples; index++) {
			shifted[index - lagSamples] = shifted[index];
		}
		int doubleLag = lagSamples * 2;
		ByteUtil.fillRange(shifted, shifted.length - doubleLag, shifted.length,
				shifted[shifted.length - doubleLag - 1]);
		// Uses Math.round, so windowSize 1.0 gives a differencing lag of 5 samples.
		int diffLag = (int) Math.round(5.0 * windowSize);
		double[] differenced = new double[smoothedSignal.length];
		// The first diffLag samples have no earlier partner, so they keep the smoothed value
		// instead of a difference.
		for (int index = 0; index < diffLag; index++) {
			differenced[index] = smoothedSignal[index];
		}
		for (int index = diffLag; index < smoothedSignal.length; index++) {
			differenced[index] = smoothedSignal[index] - smoothedSignal[index - diffLag];
		}
		double[] shiftedDiff = ByteUtil.shiftByLag(differenced, lagSamples);
		int interpLength = smoothedSignal.length - doubleLag;
		double[] trimmedDiff = new double[interpLength];
		// Drops lagSamples from each end, so trimmedDiff holds smoothedSignal.length -
		// 2·lagSamples values.
		for (int index = lagSamples; index < smoothedSignal.length - lagSamples; index++) {
			trimmedDiff[index - lagSamples] = shiftedDiff[index];
		}
		double[] interpolated = ByteUtil.combine(new double[interpLength], trimmedDiff, windowSize);
		int fullLength = smoothedSignal.length;
		double[] expandedDiff = new double[fullLength];
		// Pads interpolated back to full length. The head repeats its first value, the middle
		// copies interpLength values and the tail repeats the last copied value, so expandedDiff
		// lines up index for index with smoothedSignal.
		ByteUtil.fillRange(expandedDiff, 0, lagSamples, interpolated[0]);
		int tailStart = fullLength - lagSamples;
		ByteUtil.copyRange(expandedDiff, lagSamples, tailStart, interpolated, 0, interpLength);
		ByteUtil.fillRange(expandedDiff, tailStart, fullLength, expandedDiff[tailStart - 1]);
		// Detrending happens only after shiftedDiff was derived from differenced; the detrended
		// values feed the envelope.
		ByteUtil.detrend(differenced);
		double[] envelope = ByteUtil.combine(expandedDiff, differenced, windowSize);
		double[] baselineTrend = interpolated;
		// 2.5× the mean of interpolated, clamped to [0.4, 0.7]: a mean of 0.2 gives 0.5, and a
		// mean of 0.1 gives 0.25, which is raised to 0.4.
		double peakEnergy = ByteUtil.rangeAverage(baselineTrend, 0, baselineTrend.length) * 2.5;
		if (peakEnergy > 0.7) {
			peakEnergy = 0.7;
		} else if (peakEnergy < 0.4) {
			peakEnergy = 0.4;
		}
		List<Integer> pulseIndices = ByteUtil.detectPeaks(smoothedSignal, baselineTrend, envelope, shifted,
				peakEnergy, windowSize);
		// Gap statistics need at least two pulses; with zero or one the detected list is used as
		// is.
		if (pulseIndices.size() > 1) {
			// largest and smallest distance between consecutive peaks
			int categoryCount = pulseIndices.get(0);
			int searchCount = pulseIndices.get(1) - pulseIndices.get(0);
			for (int i = 1; i < pulseIndices.size(); i++) {
				if (categoryCount < pulseIndices.get(i) - pulseIndices.get(i - 1)) {
					categoryCount = pulseIndices.get(i) - pulseIndices.get(i - 1);
				}
				if (searchCount > pulseIndices.get(i) - pulseIndices.get(i - 1)) {
					searchCount = pulseIndices.get(i) - pulseIndices.get(i - 1);
				}
			}
			if (categoryCount < smoothedSignal.length - pulseIndices.get(pulseIndices.size() - 1)) {
				categoryCount = smoothedSignal.length - pulseIndices.get(pulseIndices.size() - 1);
			}
			double alpha = searchCount;
			double beta = categoryCount;
			// Searches for missed pulses when the gaps are irregular or any gap exceeds
			// 1000×windowSize. Irregular means the shortest is under 0.55 of the longest and the
			// longest is over 500×windowSize. With windowSize 1, gaps of 200 and 600 qualify,
			// since 200/600 ≈ 0.33 and 600 > 500.
			if (((alpha / beta < 0.55) && (beta > (int) ((500.0 * windowSize) + 0.5)))
					|| (beta > (int) ((windowSize * 1000.0) + 0.5))) {
				List<Integer> newPeaks0 = new ArrayList<>();
				// Midpoint of the shortest and longest gap, capped at 1000; gaps of 200 and 600
				// give 400, and only stretches longer than this are searched.
				double threshold = searchCount + ((categoryCount - searchCount) / 2.0);
				if (threshold > 1000.0) {
					threshold = 1000.0;
				}
				// A temporary 0 at the front makes the leading stretch look like the gap before
				// list position 1; remove(0) takes it out again by position.
				if (pulseIndices.get(0) > threshold) {
					pulseIndices.add(0, 0);
					newPeaks0 = ByteUtil.detectMissedPeaks(smoothedSignal, baselineTrend, envelope, shifted,
							pulseIndices, newPeaks0, 1, windowSize);
					pulseIndices.remove(0);
				}
				// The same trick for the trailing stretch, with the last sample index as a
				// temporary end marker.
				if (smoothedSignal.length - pulseIndices.get(pulseIndices.size() - 1) > threshold) {
					pulseIndices.add(smoothedSignal.length - 1);
					newPeaks0 = ByteUtil.detectMissedPeaks(smoothedSignal, baselineTrend, envelope, shifted,
							pulseIndices, newPeaks0, pulseIndices.size() - 1, windowSize);
					pulseIndices.remove(pulseIndices.size() - 1);
				}
				// newPeaks0 is passed in and reassigned on each call, accumulating candidates
				// across every searched gap.
				for (int indices = 1; indices < pulseIndices.size(); indices++) {
					if (pulseIndices.get(indices) - pulseIndices.get(indices - 1) > threshold) {
						newPeaks0 = ByteUtil.detectMissedPeaks(smoothedSignal, baselineTrend, envelope, shifted,
								pulseIndices, newPeaks0, indices, windowSize);
					}
				}
				// Merging waits until all gaps are searched, so the gap positions above refer only
				// to the original pulses.
				pulseIndices.addAll(newPeaks0);
				pulseIndices = ByteUtil.sortAndDedupe(pulseIndices);
			}
		}
		// With no pulses, the caller gets back the same input array, not a copy.
		if (pulseIndices.isEmpty()) {
			return signal;
		}
		int[] peakIndices = new int[pulseIndices.size()];
		for (int idx = 0; idx < pulseIndices.size(); idx++) {
			peakIndices[idx] = pulseIndices.get(idx);
		}
		// Truncates, so a rate of 250.9 becomes 250 for the template builders.
		int samplesPerSecond = (int) samplingRate;
		SignalBundle bundle = buildTemplate(filteredSignal, peakIndices, samplesPerSecond);
		double qualityScore = computeQuality(signal, samplingRate, bundle);
		// Low scores trigger the alternative curve; a NaN score fails both tests and the first
		// curve is applied directly.
		if ((qualityScore < 0.75) || (qualityScore - 1.0 < 0.001)) {
			SignalBundle altBundle = TemplateBuilderAlt.interpolateBaseline(filteredSignal, peakIndices, samplesPerSecond);
			double altScore = computeQuality(signal, samplingRate, altBundle);
			double[] chosenSamples;
			// The higher score wins, with ties going to the first curve, and the winner must reach
			// 0.6 or the input array is returned unchanged.
			if (altScore > qualityScore) {
				if (altScore < 0.6) {
					return signal;
				}
				chosenSamples = altBundle.samples;
			} else {
				if (qualityScore < 0.6) {
					return signal;
				}
				chosenSamples = bundle.samples;
			}
			return ByteUtil.applyCorrection(signal, chosenSamples);
		}
		return ByteUtil.applyCorrection(signal, bundle.samples);
	}

	/**
	 * Divides the energy of the smoothed input by the energy of the smoothed corrected signal,
	 * both over the same inner range, so a larger score means the corrected signal measures
	 * smaller. At rate 250, quarterWindow is 125 and halfWindow is 62.
	 */
	private static double computeQuality(double[] signal, double samplingRate, SignalBundle bundle) {
		int quarterWindow = (int) ((samplingRate + 0.5) / 2.0);
		int halfWindow = (int) ((quarterWindow + 0.5) / 2.0);
		double[] smoothedSignal = MovingWindowFilter.smooth(signal, quarterWindow);
		double signalEnergy = ByteUtil.rangeEnergy(smoothedSignal, halfWindow, smoothedSignal.length - halfWindow + 1);
		double[] smoothedCorrection = MovingWindowFilter.movingAverage(ByteUtil.applyCorrection(signal, bundle.samples),
				quarterWindow);
		double residualEnergy = ByteUtil.rangeEnergy(smoothedCorrection, halfWindow,
				smoothedCorrection.length - halfWindow + 1);
		return signalEnergy / residualEnergy;
	}

	/**
	 * Builds a mask of active regions from two smoothed features of the low-passed signal and
	 * moves each seed pulse back to the start of its run. It averages the signal level there,
	 * bridges large jumps with synthetic points and samples a spline through these knots. Fewer
	 * than two usable points give emptyResult.
	 */
	private static SignalBundle buildTemplate(double[] signal, int[] seedIndices, int samplingRate) throws FilterException {
		double lineConstant;
		// At rate 250, resolution is 40 and scaledLag is 3, because 2.5 + 1 - 1e-15 truncates to
		// 3. A rate of 200 gives 2.999… and so 2, which makes scaledLag round 0.01×rate up.
		int resolution = (int) ((0.16 * samplingRate) + 0.5);
		int scaledLag = (int) ((0.01 * samplingRate) + 1.0 - 1.0E-15);
		double[] resultVector = new double[signal.length];
		double[] lowpassSignal = ByteUtil.lowPassFilter(signal, samplingRate);
		double[] squaredLow = new double[lowpassSignal.length];
		for (int idx = 0; idx < lowpassSignal.length; idx++) {
			double v = lowpassSignal[idx];
			squaredLow[idx] = v * v;
		}
		double[] windowBuffer = new double[squaredLow.length];
		int backLagIndex = lowpassSignal.length - 1;
		int lagIter = 0;
		// The first and last scaledLag entries take the squared values directly; copyCentered then
		// fills the middle from the shifted copy.
		while (lagIter < scaledLag) {
			windowBuffer[lagIter] = squaredLow[lagIter];
			windowBuffer[backLagIndex] = squaredLow[backLagIndex];
			lagIter += 1;
			backLagIndex -= 1;
		}
		copyCentered(windowBuffer, squaredLow, scaledLag);
		int averageWidth = scaledLag * 2 + 1;
		// Width is 2·scaledLag+1, e.g. 7 for scaledLag 3.
		double[] movingAverage = MovingWindowFilter.movingAverage(windowBuffer, averageWidth);
		// Makes the exponent 2·value/spread; a zero spread makes the scale infinite.
		double expScale = 2.0 / ByteUtil.rangeSpread(lowpassSignal, 0, lowpassSignal.length);
		for (int scanIdx = 0; scanIdx < lowpassSignal.length; scanIdx++) {
			lineConstant = lowpassSignal[scanIdx] * expScale;
			// 1 - 2/(e^x+1) equals tanh(x/2), squashing each sample into (-1, 1) with 0 mapping to
			// 0.
			squaredLow[scanIdx] = 1.0 - (2.0 / (Math.exp(lineConstant) + 1.0));
		}
		int fillLag = 0;
		int tailIndex = lowpassSignal.length - 1;
		// windowBuffer is rebuilt the same way from the squashed values before the second moving
		// average.
		while (fillLag < scaledLag) {
			windowBuffer[fillLag] = squaredLow[fillLag];
			windowBuffer[tailIndex] = squaredLow[tailIndex];
			fillLag++;
			tailIndex--;
		}
		copyCentered(windowBuffer, squaredLow, scaledLag);
		double[] smoothedBuffer = MovingWindowFilter.movingAverage(windowBuffer, averageWidth);
		for (int maskIdx = 0; maskIdx < lowpassSignal.length; maskIdx++) {
			// squaredLow is reused to hold the smoothed squash times the low-passed value.
			squaredLow[maskIdx] = smoothedBuffer[maskIdx] * lowpassSignal[maskIdx];
		}
		// Third assembly, written inline: raw head and tail, shifted middle.
		for (int index = 0; index < scaledLag; index++) {
			windowBuffer[index] = squaredLow[index];
		}
		double[] shiftedBuffer = ByteUtil.shiftByLag(squaredLow, scaledLag);
		int tailStart = lowpassSignal.length - scaledLag;
		for (int index = scaledLag; index < tailStart; index++) {
			windowBuffer[index] = shiftedBuffer[index];
		}
		for (int index = tailStart; index < lowpassSignal.length; index++) {
			windowBuffer[index] = squaredLow[index];
		}
		double[] tapWindow = MovingWindowFilter.movingAverage(windowBuffer, averageWidth);
		double[] countBuffer = new double[movingAverage.length];
		for (int j = 0; j < tapWindow.length; j++) {
			countBuffer[j] = movingAverage[j] + tapWindow[j];
		}
		double[] signalDifference = new double[countBuffer.length];
		double averageLevel = ByteUtil.rangeAverage(countBuffer, 0, countBuffer.length);
		for (int k = 0; k < countBuffer.length; k++) {
			countBuffer[k] = countBuffer[k] - averageLevel;
		}
		int amplitudeRange = countBuffer.length;
		// Normalises the mean-removed sum by the amplitude from ByteUtil.norm, then marks samples
		// above 0.05 as 1 and the rest as 0.
		double peakAmplitude = ByteUtil.norm(countBuffer, 0, amplitudeRange).amplitude;
		double inverseAmplitude = 1.0 / peakAmplitude;
		for (int weightIdx = 0; weightIdx < amplitudeRange; weightIdx++) {
			countBuffer[weightIdx] = countBuffer[weightIdx] * inverseAmplitude;
			if (countBuffer[weightIdx] > 0.05) {
				signalDifference[weightIdx] = 1.0;
			} else {
				signalDifference[weightIdx] = 0.0;
			}
		}
		// drop active runs shorter than 40 ms
		int lowerBoundary = (int) (Math.round(0.04 * samplingRate));
		// Looks for rising edges (0 then 1) before length - lowerBoundary. Each run is counted up
		// to lowerBoundary samples and zeroed if shorter, so at rate 250 the limit is 10 and a
		// 7-sample run is cleared. The index then jumps past the counted run.
		int lowpassIdx = 1;
		int lowpassLength;
		while (true) {
			lowpassLength = signalDifference.length - lowerBoundary;
			if (lowpassIdx >= lowpassLength) {
				break;
			}
			if ((signalDifference[lowpassIdx - 1] < 1.0) && (signalDifference[lowpassIdx] > 0.0)) {
				int lowerExtend = lowpassIdx + 1;
				// The length cap also keeps lowerExtend inside the array, because lowpassIdx stays
				// below length - lowerBoundary.
				while ((signalDifference[lowerExtend] > 0.0) && (lowerExtend - lowpassIdx < lowerBoundary)) {
					lowerExtend++;
				}
				if (lowerExtend - lowpassIdx < lowerBoundary) {
					ByteUtil.fillRange(signalDifference, lowpassIdx, lowerExtend, 0.0);
				}
				lowpassIdx = lowerExtend;
			}
			lowpassIdx++;
		}
		// Moves the mask by scaledLag within the same array, then clears from lowpassLength to the
		// end; after the scan lowpassLength still holds length - lowerBoundary.
		ByteUtil.copyRange(signalDifference, 0, signalDifference.length - scaledLag - 1, signalDifference, scaledLag,
				signalDifference.length);
		ByteUtil.fillRange(signalDifference, lowpassLength, signalDifference.length, 0.0);
		ArrayList<double[]> segmentList = new ArrayList<>();
		int[] refinedIndices = new int[seedIndices.length];
		// Each seed on an active sample walks back while the mask keeps its value, for at most
		// resolution steps, and is refined to seed - walk - scaledLag. At rate 250, a seed at 500
		// in a run starting at 470 walks 31 and refines to 466. An entry of 0 means the seed is
		// rejected: it is inactive, or the walk reached the array start and was forced to 80.
		for (int i = 0; i < seedIndices.length; i++) {
			refinedIndices[i] = 0;
			double level = signalDifference[seedIndices[i]];
			if (level < 1.0) {
				continue;
			}
			int marker = (int) level;
			int backLag = 0;
			while (backLag < resolution) {
				if (marker != (int) signalDifference[seedIndices[i] - backLag]) {
					break;
				}
				backLag++;
				if (backLag >= seedIndices[i]) {
					backLag = 80;
					break;
				}
			}
			if ((backLag <= 0) || (backLag >= 80)) {
				continue;
			}
			refinedIndices[i] = (seedIndices[i] - backLag - scaledLag);
		}
		double[] lastPoint = null;
		lineConstant = Double.NaN;
		// The first accepted index must exceed scaledLag so its window of 2·scaledLag+1 samples
		// stays inside the signal; each point pairs the index with that window's mean.
		for (lowpassIdx = 0; lowpassIdx < seedIndices.length; lowpassIdx++) {
			int searchCount = refinedIndices[lowpassIdx];
			if (searchCount > scaledLag) {
				double[] newPoint = new double[] { searchCount,
						ByteUtil.rangeAverage(signal, searchCount - scaledLag,
								searchCount + scaledLag + 1) };
				lineConstant = newPoint[0];
				segmentList.add(newPoint);
				break;
			}
		}
		// Later points follow the same rule and skip an index equal to the previous accepted one,
		// so repeated refined indices give one point.
		for (; lowpassIdx < seedIndices.length; lowpassIdx++) {
			int searchCount = refinedIndices[lowpassIdx];
			if ((searchCount > scaledLag) && (lineConstant != searchCount)) {
				lastPoint = new double[] { searchCount,
						ByteUtil.rangeAverage(signal, searchCount - scaledLag,
								searchCount + scaledLag + 1) };
				lineConstant = lastPoint[0];
				segmentList.add(lastPoint);
			}
		}
		if (segmentList.size() < 2) {
			return emptyResult(signal);
		}
		// Copies are taken before insertSyntheticPeaks grows segmentList, so the bundle's segments
		// hold only the measured points.
		ArrayList<double[]> copiedSegments = new ArrayList<>();
		for (int i = 0; i < segmentList.size(); i++) {
			double[] temp = segmentList.get(i);
			double[] copy = temp.clone();
			copiedSegments.add(copy);
		}
		SignalBundle lineSlope = new SignalBundle();
		lineSlope.segments = copiedSegments;
		ArrayList<Double> signalAmplitudes = new ArrayList<>();
		for (int i = 0; i < segmentList.size(); i++) {
			signalAmplitudes.add(Double.valueOf(segmentList.get(i)[1]));
		}
		List<Double> signalDeltas = new ArrayList<>();
		// Absolute level change between neighbouring points; delta i belongs to the gap between
		// points i and i+1.
		for (int i = 1; i < segmentList.size(); i++) {
			double diff = Math.abs(signalAmplitudes.get(i).doubleValue()
					- signalAmplitudes.get(i - 1).doubleValue());
			signalDeltas.add(Double.valueOf(diff));
		}
		if (signalDeltas.size() == 0) {
			return emptyResult(signal);
		}
		double deltaThreshold = trimmedMean(signalDeltas);
		// Gaps whose jump exceeds five times the trimmed mean get a synthetic point, and the list
		// also gains end points at 0 and length - 1.
		insertSyntheticPeaks(segmentList, signalDeltas, deltaThreshold, signal.length);
		double[] xInterpolation = new double[segmentList.size() + 2];
		double[] yInterpolation = new double[segmentList.size() + 2];
		// Outer knots sit about 10% beyond each end with the neighbouring level, e.g. -99 and 1099
		// for 1000 samples, so the knots at 0 and length - 1 are interior to the spline.
		double edgeIndex = -Math.round((double) (signal.length) * 0.1 - 1.0);
		xInterpolation[0] = edgeIndex;
		yInterpolation[0] = segmentList.get(0)[1];
		int index = 0;
		while (index < segmentList.size()) {
			int next = index + 1;
			xInterpolation[next] = segmentList.get(index)[0];
			yInterpolation[next] = segmentList.get(index)[1];
			index = next;
		}
		xInterpolation[segmentList.size() + 1] = Math.round(((double) (signal.length) * 1.1 - 1.0));
		yInterpolation[segmentList.size() + 1] = segmentList.get(segmentList.size() - 1)[1];
		Spline cubicSpline = ByteUtil.createSpline(xInterpolation, yInterpolation);
		// Evaluated at every integer index, giving one curve value per input sample.
		for (int i = 0; i < signal.length; i++) {
			resultVector[i] = cubicSpline.interpolate(i);
		}
		lineSlope.samples = resultVector;
		return lineSlope;
	}

	/**
	 * Fills target[lag, length - lag) from shiftByLag(source, lag); the first and last lag entries
	 * are left for the caller.
	 */
	private static void copyCentered(double[] target, double[] source, int lag) {
		double[] shiftedSource = ByteUtil.shiftByLag(source, lag);
		int copyIdx = lag;
		while (true) {
			int length = target.length;
			if (copyIdx >= length - lag) {
				break;
			}
			target[copyIdx] = shiftedSource[copyIdx];
			copyIdx = copyIdx + 1;
		}
	}

	/**
	 * Walks the gaps from last to first, so an insertion at peakIndex + 1 never moves a point
	 * still to be visited. A synthetic point sits three quarters of the way from the left point to
	 * the right one at their mean level: x values 100 and 300 give 250. Copies of the first and
	 * last points are then added at x 0 and signalLength - 1.
	 */
	private static void insertSyntheticPeaks(List<double[]> seedPeaks, List<Double> signalDeltas,
			double deltaThreshold, int signalLength) {
		int peakIndex = signalDeltas.size() - 1;
		while (peakIndex >= 0) {
			if (signalDeltas.get(peakIndex).doubleValue() > 5.0 * deltaThreshold) {
				double scaledSample = seedPeaks.get(peakIndex + 1)[0] * 3.0;
				double[] syntheticPoint = new double[2];
				syntheticPoint[0] = (scaledSample + seedPeaks.get(peakIndex)[0]) / 4.0;
				syntheticPoint[1] = (seedPeaks.get(peakIndex)[1] + seedPeaks.get(peakIndex + 1)[1]) / 2.0;
				seedPeaks.add(peakIndex + 1, syntheticPoint);
			}
			peakIndex--;
		}
		double[] startPoint = seedPeaks.get(0).clone();
		startPoint[0] = 0.0;
		seedPeaks.add(0, startPoint);
		double[] endPoint = seedPeaks.get(seedPeaks.size() - 1).clone();
		endPoint[0] = signalLength - 1;
		seedPeaks.add(endPoint);
	}

	/**
	 * Each round drops the current maximum and minimum, for at most two rounds and only while more
	 * than six values remain, then averages the rest. So 10 values keep 6, 7 values keep 5, and 6
	 * or fewer are averaged whole. It works on a copy, and an empty list gives NaN.
	 */
	private static double trimmedMean(List<Double> values) {
		List<Double> workingValues = new ArrayList<>(values);
		int remainingTrims = 2;
		while (remainingTrims > 0) {
			if (workingValues.size() <= 6) {
				break;
			}
			// A maximum starting at 0 suits the non-negative deltas passed in.
			double maxValue = 0.0;
			double minValue = Double.MAX_VALUE;
			int scanIndex = 0;
			while (scanIndex < workingValues.size()) {
				double current = workingValues.get(scanIndex).doubleValue();
				if (current > maxValue) {
					maxValue = current;
				}
				if (current < minValue) {
					minValue = current;
				}
				scanIndex = scanIndex + 1;
			}
			// remove(Object) drops the first equal value; when all values match, the max and min
			// removals take two copies.
			workingValues.remove(Double.valueOf(maxValue));
			workingValues.remove(Double.valueOf(minValue));
			remainingTrims = remainingTrims - 1;
			if (workingValues.size() < 7) {
				remainingTrims = remainingTrims - 1;
			}
		}
		double sum = 0.0;
		int accIndex = 0;
		while (accIndex < workingValues.size()) {
			sum = sum + workingValues.get(accIndex).doubleValue();
			accIndex++;
		}
		return sum / workingValues.size();
	}

	/**
	 * Zero-filled curve of the signal's length with an empty segment list.
	 */
	private static SignalBundle emptyResult(double[] signal) {
		double[] emptySamples = new double[signal.length];
		SignalBundle emptyBundle = new SignalBundle();
		emptyBundle.segments = new ArrayList<>();
		emptyBundle.samples = emptySamples;
		return emptyBundle;
	}
}
