/*
 * Maps the race code, 0 to 3, to a constant through a shared lookup, with getValue giving the code
 * back.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.UnknownParamException;

/**
 * Patient race (section 1, tag 9).
 */
public enum PatientRace implements CodedValue<Short> {
    UNSPECIFIED(0),
    CAUCASIAN(1),
    BLACK(2),
    ORIENTAL(3);

    private static final EnumLookup<Short, PatientRace> lookup = EnumLookup.of(PatientRace.class);

    private final short value;

    PatientRace(int value) {
        // Each constant's code is stored as a short; the cast cannot change any of the listed
        // codes.
        this.value = (short) value;
    }

    @Override
    public final Short getValue() {
        return value;
    }

    /**
     * An unlisted code throws UnknownParamException.
     */
    public static PatientRace fromValue(short value) throws UnknownParamException {
        return lookup.get(value);
    }
}
