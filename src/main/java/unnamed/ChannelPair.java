/*
 * Immutable key pairing one ElectrodeCode with one ElectrodeCodeSecondary; hashCode folds both
 * fields with the 31 multiplier, and equals accepts only another ChannelPair.
 */
package unnamed;

public final class ChannelPair {
	private final ElectrodeCode primary;
	private final ElectrodeCodeSecondary secondary;

	public ChannelPair(ElectrodeCode primary, ElectrodeCodeSecondary secondary) {
		super();
		this.primary = primary;
		this.secondary = secondary;
	}

	@Override
	public final int hashCode() {
		ElectrodeCodeSecondary secondary = this.secondary;
		int result = 1;
		result = 31 * result + (secondary == null ? 0 : secondary.hashCode());
		result = 31 * result + (this.primary == null ? 0 : this.primary.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		ChannelPair other;
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (!(obj instanceof ChannelPair)) {
			return false;
		}

		other = (ChannelPair)obj;
		// Both fields are compared by reference, not with equals, so two pairs match only when
		// they hold the very same instances.
		if (this.secondary != other.secondary) {
			return false;
		}

		if (this.primary != other.primary) {
			return false;
		}

		return true;
	}
}
