/*
 * Immutable pairing of an int value with an AgeUnit; hashCode folds in the unit, or 0 for null,
 * and then the value.
 */
package unnamed;

public final class ValueWithUnit {
	private final int value;
	private final AgeUnit unit;

	public ValueWithUnit(int value, AgeUnit unit) {
		super();
		this.value = value;
		this.unit = unit;
	}

	@Override
	public final int hashCode() {
		AgeUnit unit = this.unit;
		int result = 1;
		result = 31 * result + (unit == null ? 0 : unit.hashCode());
		result = 31 * result + this.value;
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		ValueWithUnit other;
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (!(obj instanceof ValueWithUnit)) {
			return false;
		}

		other = (ValueWithUnit)obj;
		// The unit must be the same reference and the value numerically equal.
		if (this.unit != other.unit) {
			return false;
		}

		if (this.value != other.value) {
			return false;
		}

		return true;
	}
}
