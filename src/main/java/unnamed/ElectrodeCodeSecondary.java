/*
 * Maps the XYZ electrode placement code, 0 to 6, to a constant and back; fromValue resolves a read
 * byte through a shared lookup, and getValue returns the stored code.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.UnknownParamException;

/**
 * Placement of the XYZ electrodes (section 1, tag 33, byte 2).
 */
public enum ElectrodeCodeSecondary implements CodedValue<Short> {
    UNSPECIFIED(0),
    FRANK(1),
    MCFEE_PARUNGAO(2),
    CUBE(3),
    BIPOLAR_UNCORRECTED(4),
    PSEUDO_ORTHOGONAL(5),
    DERIVED_FROM_12_LEAD(6);

    private static final EnumLookup<Short, ElectrodeCodeSecondary> lookup = EnumLookup.of(ElectrodeCodeSecondary.class);

    private final short value;

    ElectrodeCodeSecondary(int value) {
        // Narrowed to short once at construction; getValue then boxes it to Short on each call,
        // and no listed code is altered by the cast.
        this.value = (short) value;
    }

    @Override
    public final Short getValue() {
        return value;
    }

    /**
     * An unlisted code throws UnknownParamException.
     */
    public static ElectrodeCodeSecondary fromValue(short value) throws UnknownParamException {
        return lookup.get(value);
    }
}
