package unnamed;

import org.slf4j.helpers.SubstituteLogger;

/**
 * A logger created before any binding exists: it delegates to slf4j's no-operation logger.
 */
public final class NamedLogger extends SubstituteLogger {

	private final String name;

	public NamedLogger(String name) {
		super(name, null, true);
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
