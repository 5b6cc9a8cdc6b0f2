package unnamed;

/**
 * All conditions checks that fail due to a {@code null} argument must
 * throw this exception.
 */
public final class NullArgumentException extends MathArgumentException {

    /**
     * Construct an exception with a default message.
     */
    public NullArgumentException() {
        // The pattern constructor is private, so outside callers always get NULL_NOT_ALLOWED.
        this(MathMessages.NULL_NOT_ALLOWED);
    }

    /**
     * Construct an exception with a specific context.
     *
     * @param pattern {@link MessagePattern} pattern.
     * @param arguments Arguments.
     */
    private NullArgumentException(final MessagePattern pattern,
            final Object ... arguments) {
        super(pattern, arguments);
    }
}
