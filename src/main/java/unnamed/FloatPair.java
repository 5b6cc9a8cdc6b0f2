/*
 * Mutable holder for two float arrays, stored as given.
 */
package unnamed;

public final class FloatPair {

	public float[] first;
	public float[] second;

	public FloatPair(float[] first, float[] second) {
		this.second = second;
		this.first = first;
	}

	public FloatPair() {
	}
}
