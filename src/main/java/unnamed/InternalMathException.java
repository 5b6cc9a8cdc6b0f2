package unnamed;

/**
 * Exception to be thrown when an internal error occurs.
 *
 */
public final class InternalMathException extends MathStateException {

    /**
     * Construct the exception.
     */
    public InternalMathException() {
        // super() has already added ILLEGAL_STATE, so this is a second entry.
        messages.addMessage(MathMessages.INTERNAL_ERROR,
                     "https://issues.apache.org/jira/browse/MATH");
    }
}
