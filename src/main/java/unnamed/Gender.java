package unnamed;

import com.prirefen.ecg.scp.exceptions.UnknownParamException;

/**
 * Maps numeric sex codes to constants: 1 male, 2 female, 0 not known and 9 unspecified. fromValue
 * resolves a short through one lookup built once for the class.
 */
public enum Gender implements CodedValue<Short> {
    MALE(1),
    FEMALE(2),
    NOT_KNOWN(0),
    UNSPECIFIED(9);

    private static final EnumLookup<Short, Gender> lookup = EnumLookup.of(Gender.class);

    private short value;

    private Gender(int i) {
        this.value = (short) i;
    }

    @Override
    public final Short getValue() {
        return this.value;
    }

    public static Gender fromValue(short value) throws UnknownParamException {
        return lookup.get(value);
    }
}
