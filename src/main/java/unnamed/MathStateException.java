package unnamed;

import java.util.Locale;

/**
 * The pattern constructor is private, so every direct instance starts with ILLEGAL_STATE. The
 * collector is package-visible so subclasses can add entries.
 */
public class MathStateException extends IllegalStateException {

    /** Message catalog. */
    final MessageCollector messages = new MessageCollector();

    /**
     * Constructs an exception with specified formatted detail message.
     *
     * @param pattern pattern (raw text) for the diagnostic message about
     * the problem that occurred.
     * @param args values to fill the holes in the pattern.
     */
    private MathStateException(final MessagePattern pattern,
                                 final Object ... args) {
        messages.addMessage(pattern, args);
    }

    /**
     * Default constructor.
     * The message of this exception is the diagnostic message for the
     * {@link MathMessages#ILLEGAL_STATE} pattern.
     */
    public MathStateException() {
        this(MathMessages.ILLEGAL_STATE);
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
