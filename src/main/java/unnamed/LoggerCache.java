/*
 * slf4j logger factory that makes one NamedLogger per name and reuses it from a concurrent map.
 */
package unnamed;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class LoggerCache implements ILoggerFactory {

	private ConcurrentMap<String, NamedLogger> loggerMap;

	public LoggerCache() {
		loggerMap = new ConcurrentHashMap<>();
	}

	@Override
	public final Logger getLogger(String name) {
		NamedLogger logger = loggerMap.get(name);
		if (logger == null) {
			NamedLogger newLogger = new NamedLogger(name);
			// If another thread stored a logger first, putIfAbsent returns it and that one is
			// used, so each name maps to a single instance.
			NamedLogger state = loggerMap.putIfAbsent(name, newLogger);
			logger = state != null ? state : newLogger;
		}
		return logger;
	}
}
