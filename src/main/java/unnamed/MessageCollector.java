/*
 * Collects message patterns with their arguments in two index-aligned lists and renders them for
 * one locale. Each pattern is stored with the array returned by ByteUtil.copyArgs. getMessage
 * formats every entry with java.text.MessageFormat and joins them with ": ", giving an empty
 * string when nothing was added.
 */
package unnamed;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public final class MessageCollector implements Serializable {

	private List<MessagePattern> messages;
	private List<Object[]> messageArgs;

	public MessageCollector() {
		messages = new ArrayList<>();
		messageArgs = new ArrayList<>();
		new HashMap<>();
	}

	public final void addMessage(MessagePattern message, Object... arguments) {
		messages.add(message);
		messageArgs.add(ByteUtil.copyArgs(arguments));
	}

	public final String getMessage(Locale locale) {
		StringBuilder result = new StringBuilder();
		int total = messages.size();
		int completed = 0;
		for (int i = 0; i < total; i++) {
			MessagePattern message = messages.get(i);
			Object[] args = messageArgs.get(i);
			// The pattern text is resolved for the locale first, so MessageFormat quoting and {n}
			// placeholders apply to the localized text.
			MessageFormat formater = new MessageFormat(message.format(locale), locale);
			result.append(formater.format(args));
			completed += 1;
			if (completed < total) {
				result.append(": ");
			}
		}
		return result.toString();
	}
}
