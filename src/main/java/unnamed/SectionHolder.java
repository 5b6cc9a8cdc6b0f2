/*
 * Wrapper around one SectionData, built by the no-argument SectionData constructor or from a byte
 * value. hashCode and equals delegate to that object, with a null section hashing to 0 and
 * matching only another null one.
 */
package unnamed;

public final class SectionHolder {
	private SectionData section;

	public SectionHolder() {
		this.section = new SectionData();
	}

	public SectionHolder(byte value) {
		this.section = new SectionData(value);
	}

	@Override
	public final int hashCode() {
		SectionData section = this.section;
		int result = 1;
		result = 31 * result + (section == null ? 0 : section.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		SectionHolder other;
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (!(obj instanceof SectionHolder)) {
			return false;
		}

		other = (SectionHolder)obj;
		if (this.section == null) {
			if (other.section != null) {
				return false;
			}

		} else if (!this.section.equals(other.section)) {
			return false;
		}

		return true;
	}
}
