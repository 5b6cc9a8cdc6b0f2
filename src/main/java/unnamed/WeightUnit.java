/*
 * Maps weight-unit codes 0 to 4 to constants in both directions: getValue returns the stored
 * short, and fromValue resolves a code through a shared EnumLookup, with 0 standing for
 * UNSPECIFIED.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.UnknownParamException;

/**
 * Unit of the patient weight (section 1, tag 7).
 */
public enum WeightUnit implements CodedValue<Short> {
    UNSPECIFIED(0),
    KILOGRAMS(1),
    GRAMS(2),
    POUNDS(3),
    OUNCES(4);

    private static final EnumLookup<Short, WeightUnit> lookup = EnumLookup.of(WeightUnit.class);

    private final short value;

    /**
     * The int literals are narrowed to short; all five codes fit, so nothing is lost.
     */
    WeightUnit(int value) {
        this.value = (short) value;
    }

    @Override
    public final Short getValue() {
        return value;
    }

    /**
     * An unlisted code throws UnknownParamException.
     */
    public static WeightUnit fromValue(short value) throws UnknownParamException {
        return lookup.get(value);
    }
}
