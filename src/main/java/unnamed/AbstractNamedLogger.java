package unnamed;

import java.io.Serializable;

abstract class AbstractNamedLogger implements EcgWaveform, Serializable {

	/**
	 * Returns null unless a subclass overrides it, as NopLogger does.
	 */
	public String getName() {
		return null;
	}
}
