/*
 * Maps the one-byte 12-lead electrode placement code to a constant and back: getValue gives the
 * stored code, and fromValue finds the constant through a lookup built once for the class.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.UnknownParamException;

/**
 * Placement of the 12-lead electrodes (section 1, tag 33, byte 1).
 */
public enum ElectrodeCode implements CodedValue<Short> {
    UNSPECIFIED(0),
    STANDARD_12_LEAD(1),
    MASON_LIKAR_INDIVIDUAL(2),
    MASON_LIKAR_PADDED(3),
    ALL_ON_SINGLE_PAD(4),
    DERIVED_FROM_FRANK_XYZ(5),
    NON_STANDARD(6);

    private static final EnumLookup<Short, ElectrodeCode> lookup = EnumLookup.of(ElectrodeCode.class);

    private final short value;

    ElectrodeCode(int value) {
        // The int constructor lets the constants take plain literals; every code here, 0 to 6,
        // survives the short cast unchanged.
        this.value = (short) value;
    }

    @Override
    public final Short getValue() {
        return value;
    }

    /**
     * An unlisted code throws UnknownParamException.
     */
    public static ElectrodeCode fromValue(short value) throws UnknownParamException {
        return lookup.get(value);
    }
}
