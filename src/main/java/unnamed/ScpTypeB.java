/*
 * Maps manufacturer codes to constants in both directions: getValue returns the stored short, and
 * fromValue resolves a code through one shared EnumLookup.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.UnknownParamException;

/**
 * Manufacturer code of a machine record (section 1, tags 14/15, byte 8).
 */
public enum ScpTypeB implements CodedValue<Short> {
    UNKNOWN(0),
    BURDICK(1),
    CAMBRIDGE(2),
    COMPUMED(3),
    DATAMED(4),
    FUKUDA(5),
    HEWLETT_PACKARD(6),
    MARQUETTE(7),
    MORTARA(8),
    NIHON_KOHDEN(9),
    OKIN(10),
    QUINTON(11),
    SIEMENS(12),
    SPACELABS(13),
    TELEMED(14),
    HELLIGE(15),
    ESAOTE(16),
    SCHILLER(17),
    PICKER_SCHWARZER(18),
    ELETTRONIC_TRENTINA(19),
    ZWONITZ(20),
    /**
     * Codes are not contiguous: 0 to 20 run in order and only 100 and 255 follow, so a code such
     * as 21 or 99 has no constant.
     */
    OTHER(100),
    NOT_STANDARD(255);

    private static final EnumLookup<Short, ScpTypeB> lookup = EnumLookup.of(ScpTypeB.class);

    private final short value;

    /**
     * The int literals are narrowed to short; every code here fits, so nothing is lost.
     */
    ScpTypeB(int value) {
        this.value = (short) value;
    }

    @Override
    public final Short getValue() {
        return value;
    }

    /**
     * An unlisted code throws UnknownParamException.
     */
    public static ScpTypeB fromValue(short value) throws UnknownParamException {
        return lookup.get(value);
    }
}
