/*
 * Immutable pairing of an int value with a WeightUnit; hashCode folds in the unit, or 0 when it is
 * null, and then the value.
 */
package unnamed;

public final class ValueWithSource {
	private final int value;
	private final WeightUnit source;

	public ValueWithSource(int value, WeightUnit source) {
		super();
		this.value = value;
		this.source = source;
	}

	@Override
	public final int hashCode() {
		WeightUnit source = this.source;
		int result = 1;
		result = 31 * result + (source == null ? 0 : source.hashCode());
		result = 31 * result + this.value;
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		ValueWithSource other;
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (!(obj instanceof ValueWithSource)) {
			return false;
		}

		other = (ValueWithSource)obj;
		// Equality requires the same WeightUnit reference and an identical int value.
		if (this.source != other.source) {
			return false;
		}

		if (this.value != other.value) {
			return false;
		}

		return true;
	}
}
