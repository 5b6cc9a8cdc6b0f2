/*
 * Decodes the upper four bits of a status byte into four booleans and compares instances by those
 * booleans alone.
 */
package unnamed;

public final class StatusFlags {
	private final boolean paced;
	private final boolean bypassed;
	private final boolean manual;
	private final boolean confirmed;

	public StatusFlags(byte status) {
		super();
		// Each test masks one bit, and the result stays positive even for a negative byte. For
		// example, 0x90 sets paced and confirmed and clears the other two, while the low four bits
		// are ignored.
		this.paced = (status & 0x10) > 0;
		this.bypassed = (status & 0x20) > 0;
		this.manual = (status & 0x40) > 0;
		this.confirmed = (status & 0x80) > 0;
	}

	@Override
	public final int hashCode() {
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = 31 * result + (!this.confirmed ? 1237 : 1231);
		result = 31 * result + (!this.bypassed ? 1237 : 1231);
		result = 31 * result + (!this.paced ? 1237 : 1231);
		result = 31 * result + (!this.manual ? 1237 : 1231);
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		StatusFlags other;
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (!(obj instanceof StatusFlags)) {
			return false;
		}

		other = (StatusFlags)obj;
		if (this.confirmed != other.confirmed) {
			return false;
		}

		if (this.bypassed != other.bypassed) {
			return false;
		}

		if (this.paced != other.paced) {
			return false;
		}

		if (this.manual != other.manual) {
			return false;
		}

		return true;
	}
}
