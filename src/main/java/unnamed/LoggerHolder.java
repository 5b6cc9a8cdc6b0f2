/*
 * Returns slf4j loggers named after a class, picking the factory from the static initState. State
 * 1 uses the LoggerCache, 3 uses slf4j's own factory, 4 the no-op factory, and 2 throws
 * IllegalStateException.
 */
package unnamed;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LoggerHolder {

	private static int initState;
	private static LoggerCache defaultFactory;
	private static NopLoggerFactory nopFactory;

	static {
		initState = 0;
		defaultFactory = new LoggerCache();
		nopFactory = new NopLoggerFactory();
	}

	public static Logger getLogger(Class<?> cls) {
		String name = cls.getName();
		// The first call moves initState from 0 to 1, so calls then go to the LoggerCache.
		if (initState == 0) {
			initState = 1;
		}
		ILoggerFactory logger;
		switch (initState) {
		case 1:
			logger = defaultFactory;
			break;
		case 2:
			throw new IllegalStateException(
					"org.slf4j.LoggerFactory could not be successfully initialized. See also http://www.slf4j.org/codes.html#unsuccessfulInit");
		case 3:
			logger = LoggerFactory.getILoggerFactory();
			break;
		case 4:
			logger = nopFactory;
			break;
		default:
			throw new IllegalStateException("Unreachable code");
		}
		return logger.getLogger(name);
	}
}
