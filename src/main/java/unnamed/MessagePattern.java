package unnamed;

import java.util.Locale;

/**
 * A message with holes ({0}, {1}...) that MessageCollector fills with MessageFormat.
 */
public interface MessagePattern {

    /** The pattern text for the locale. */
    String format(Locale locale);
}
