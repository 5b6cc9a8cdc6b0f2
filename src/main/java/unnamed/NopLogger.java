/*
 * Shared no-operation slf4j logger whose reported name is "NOP".
 */
package unnamed;

public final class NopLogger extends org.slf4j.helpers.NOPLogger {

	public static final NopLogger INSTANCE = new NopLogger();

	protected NopLogger() {
	}

	@Override
	public final String getName() {
		return "NOP";
	}
}
