/*
 * Immutable pairing of an int value with a HeightUnit, hashed with the usual 31 fold, in which a
 * null unit adds 0.
 */
package unnamed;

public final class ValueWithCategory {
	private final int value;
	private final HeightUnit category;

	public ValueWithCategory(int value, HeightUnit category) {
		super();
		this.value = value;
		this.category = category;
	}

	@Override
	public final int hashCode() {
		HeightUnit category = this.category;
		int result = 1;
		result = 31 * result + (category == null ? 0 : category.hashCode());
		result = 31 * result + this.value;
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		ValueWithCategory other;
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (!(obj instanceof ValueWithCategory)) {
			return false;
		}

		other = (ValueWithCategory)obj;
		// The unit is compared by reference and the value numerically, and both must match for
		// equality.
		if (this.category != other.category) {
			return false;
		}

		if (this.value != other.value) {
			return false;
		}

		return true;
	}
}
