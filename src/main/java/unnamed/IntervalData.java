/*
 * Mutable holder pairing an array of samples with a start index; the array starts null until
 * assigned.
 */
package unnamed;

public final class IntervalData {

	public int startIndex;

	public double[] samples;

}
