package unnamed;

public final class NamedLogger implements EcgWaveform {

	private final String name;

	public NamedLogger(String name) {
		this.name = name;
	}

	/**
	 * Equality and hash depend only on the name, so a null name throws here.
	 */
	@Override
	public final boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if ((other == null) || (getClass() != other.getClass())) {
			return false;
		}
		NamedLogger namedLogger = (NamedLogger) other;
		if (!name.equals(namedLogger.name)) {
			return false;
		}
		return true;
	}

	@Override
	public final int hashCode() {
		return name.hashCode();
	}
}
