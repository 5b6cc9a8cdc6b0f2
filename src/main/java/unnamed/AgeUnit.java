package unnamed;

import com.prirefen.ecg.scp.exceptions.UnknownParamException;

/**
 * Unit of the patient age (section 1, tag 4).
 */
public enum AgeUnit implements CodedValue<Short> {
    UNSPECIFIED(0),
    YEARS(1),
    MONTHS(2),
    WEEKS(3),
    DAYS(4),
    HOURS(5);

    private static final EnumLookup<Short, AgeUnit> lookup = EnumLookup.of(AgeUnit.class);

    private final short value;

    AgeUnit(int value) {
        this.value = (short) value;
    }

    @Override
    public final Short getValue() {
        return value;
    }

    /**
     * An unlisted code throws UnknownParamException.
     */
    public static AgeUnit fromValue(short value) throws UnknownParamException {
        return lookup.get(value);
    }
}
