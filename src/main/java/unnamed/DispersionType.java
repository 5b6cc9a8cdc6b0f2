package unnamed;

import com.prirefen.ecg.scp.exceptions.UnknownParamException;

/**
 * Maps numeric codes to QT dispersion kinds, with 255 standing for NONE. fromValue resolves a
 * short through one lookup, built once for the class and declared to throw UnknownParamException.
 */
public enum DispersionType implements CodedValue<Short> {

    QT_END_ALL_LEAD_DISPERSION(0),
    QT_PEAK_ALL_LEAD_DISPERSION(1),
    QT_END_PRECORDIAL_DISPERSION(2),
    QT_PEAK_PRECORDIAL_DISPERSION(3),
    NONE(255);

    private static final EnumLookup<Short, DispersionType> lookup = EnumLookup.of(DispersionType.class);

    private short value;

    private DispersionType(int i) {
        this.value = (short) i;
    }

    @Override
    public final Short getValue() {
        return this.value;
    }

    public static DispersionType fromValue(short value) throws UnknownParamException {
        return lookup.get(value);
    }
}
