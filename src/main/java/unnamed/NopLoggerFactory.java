package unnamed;

public final class NopLoggerFactory implements EcgWaveform {

	/**
	 * The name is ignored; every call gets NopLogger.INSTANCE.
	 */
	@Override
	public final EcgWaveform withName(String name) {
		return NopLogger.INSTANCE;
	}
}
