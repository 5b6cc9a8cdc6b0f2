/*
 * Holds the fixed table {1, 2}; copyValues returns a fresh clone on each call.
 */
package unnamed;

public final class ValueTypeB {

	private static final int[] VALUES = new int[] { 1, 2 };

	public static int[] copyValues() {
		return VALUES.clone();
	}

	protected ValueTypeB() {
	}
}
