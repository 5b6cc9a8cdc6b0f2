/*
 * Maps the mains frequency code to a constant: 1 is 50 Hz, 2 is 60 Hz, 0 unspecified; getValue
 * returns the stored code.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.UnknownParamException;

/**
 * Mains frequency of a machine record (section 1, tags 14/15, byte 19).
 */
public enum ReportType implements CodedValue<Short> {
    UNSPECIFIED(0),
    HZ_50(1),
    HZ_60(2);

    private static final EnumLookup<Short, ReportType> lookup = EnumLookup.of(ReportType.class);

    private final short value;

    ReportType(int value) {
        // Narrowed to short; codes 0 to 2 pass the cast unchanged.
        this.value = (short) value;
    }

    @Override
    public final Short getValue() {
        return value;
    }

    /**
     * An unlisted code throws UnknownParamException.
     */
    public static ReportType fromValue(short value) throws UnknownParamException {
        return lookup.get(value);
    }
}
