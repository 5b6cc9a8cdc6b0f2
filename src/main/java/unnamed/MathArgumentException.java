package unnamed;

import java.util.Locale;

/**
 * getMessage always formats in Locale.US and getLocalizedMessage in the default locale, so the two
 * texts can differ.
 */
public class MathArgumentException extends IllegalArgumentException {

    /** Message collector. */
    private final MessageCollector messages = new MessageCollector();


    /**
     * Constructor.
     *
     * @param pattern Message pattern providing the specific context of the error.
     * @param arguments Values of the parameters used in the message.
     */
    public MathArgumentException(final MessagePattern pattern,
                                   final Object... arguments) {
       messages.addMessage(pattern, arguments);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        return messages.getMessage(Locale.US);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getLocalizedMessage() {
        return messages.getMessage(Locale.getDefault());
    }
}
