/*
 * Immutable key combining a short code, an int index and a description string; hashCode and equals
 * are both built from all three fields.
 */
package unnamed;

public final class ScpCodeKey {
	private final short code;
	private final int index;
	private final String description;

	public ScpCodeKey(short code, int index, String description) {
		super();
		this.code = code;
		this.index = index;
		this.description = description;
	}

	@Override
	public final int hashCode() {
		String description = this.description;
		// The fold starts at 1 and multiplies by 31 per field, with a null description
		// contributing 0.
		int result = 1;
		result = 31 * result + (description == null ? 0 : description.hashCode());
		result = 31 * result + this.index;
		result = 31 * result + this.code;
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		ScpCodeKey other;
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (!(obj instanceof ScpCodeKey)) {
			return false;
		}

		other = (ScpCodeKey)obj;
		// A null description equals only another null description; otherwise String.equals
		// decides, and index and code must then match exactly.
		if (this.description == null) {
			if (other.description != null) {
				return false;
			}

		} else if (!this.description.equals(other.description)) {
			return false;
		}

		if (this.index != other.index) {
			return false;
		}

		if (this.code != other.code) {
			return false;
		}

		return true;
	}
}
