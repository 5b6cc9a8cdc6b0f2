/*
 * Turns the height unit code, 0 to 3, into a constant through a shared lookup, and back into the
 * code through getValue.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.UnknownParamException;

/**
 * Unit of the patient height (section 1, tag 6).
 */
public enum HeightUnit implements CodedValue<Short> {
    UNSPECIFIED(0),
    CENTIMETERS(1),
    INCHES(2),
    MILLIMETERS(3);

    private static final EnumLookup<Short, HeightUnit> lookup = EnumLookup.of(HeightUnit.class);

    private final short value;

    HeightUnit(int value) {
        // Narrowing to short is lossless here, since every listed code lies in 0 to 3.
        this.value = (short) value;
    }

    @Override
    public final Short getValue() {
        return value;
    }

    /**
     * An unlisted code throws UnknownParamException.
     */
    public static HeightUnit fromValue(short value) throws UnknownParamException {
        return lookup.get(value);
    }
}
