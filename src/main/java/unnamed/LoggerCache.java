package unnamed;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public final class LoggerCache implements EcgWaveform {

	private ConcurrentMap<String, NamedLogger> loggerMap;

	public LoggerCache() {
		loggerMap = new ConcurrentHashMap<>();
	}

	/**
	 * putIfAbsent makes racing callers agree: the loser drops its new logger and returns the one
	 * already stored.
	 */
	@Override
	public final EcgWaveform withName(String name) {
		NamedLogger logger = loggerMap.get(name);
		if (logger == null) {
			NamedLogger newLogger = new NamedLogger(name);
			NamedLogger state = loggerMap.putIfAbsent(name, newLogger);
			logger = state != null ? state : newLogger;
		}
		return logger;
	}
}
