/*
 * Logger factory that ignores the requested name; every call returns NopLogger.INSTANCE.
 */
package unnamed;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

public final class NopLoggerFactory implements ILoggerFactory {

	@Override
	public final Logger getLogger(String name) {
		return NopLogger.INSTANCE;
	}
}
