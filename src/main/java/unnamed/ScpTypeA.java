/*
 * Maps the two device-type codes to constants in both directions: getValue returns the stored
 * short, and fromValue resolves a code through a shared EnumLookup.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.UnknownParamException;

/**
 * Device type of a machine record (section 1, tags 14/15, byte 7).
 */
public enum ScpTypeA implements CodedValue<Short> {
    CART(0),
    SYSTEM(1);

    /**
     * Enum constants are created before this static field, so the lookup is built after CART and
     * SYSTEM exist.
     */
    private static final EnumLookup<Short, ScpTypeA> lookup = EnumLookup.of(ScpTypeA.class);

    private final short value;

    ScpTypeA(int value) {
        this.value = (short) value;
    }

    @Override
    public final Short getValue() {
        return value;
    }

    /**
     * An unlisted code throws UnknownParamException.
     */
    public static ScpTypeA fromValue(short value) throws UnknownParamException {
        return lookup.get(value);
    }
}
