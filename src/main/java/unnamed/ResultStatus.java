/*
 * Maps the confirmation byte to a constant, 0 original, 1 confirmed, 2 overread, and back into the
 * byte value through getValue.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.UnknownParamException;

/**
 * Confirmation state of a report (sections 8 and 11, byte 1).
 */
public enum ResultStatus implements CodedValue<Short> {
    ORIGINAL(0),
    CONFIRMED(1),
    OVERREAD(2);

    private static final EnumLookup<Short, ResultStatus> lookup = EnumLookup.of(ResultStatus.class);

    private final short value;

    ResultStatus(int value) {
        // The code is kept as a short; 0 to 2 survive the cast unchanged.
        this.value = (short) value;
    }

    @Override
    public final Short getValue() {
        return value;
    }

    /**
     * An unlisted code throws UnknownParamException.
     */
    public static ResultStatus fromValue(short value) throws UnknownParamException {
        return lookup.get(value);
    }
}
