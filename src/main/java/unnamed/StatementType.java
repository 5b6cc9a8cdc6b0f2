/*
 * Maps the three statement-kind codes to constants in both directions through a shared EnumLookup;
 * codes start at 1, so 0 is as unlisted as any code above 3.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.UnknownParamException;

/**
 * Kind of an interpretation statement (section 11).
 */
public enum StatementType implements CodedValue<Short> {
    CODED_STATEMENT(1),
    FULL_TEXT(2),
    STATEMENT_LOGIC(3);

    private static final EnumLookup<Short, StatementType> lookup = EnumLookup.of(StatementType.class);

    private final short value;

    /**
     * The int literals are narrowed to short; 1 to 3 fit, so nothing is lost.
     */
    StatementType(int value) {
        this.value = (short) value;
    }

    @Override
    public final Short getValue() {
        return value;
    }

    /**
     * An unlisted code throws UnknownParamException.
     */
    public static StatementType fromValue(short value) throws UnknownParamException {
        return lookup.get(value);
    }
}
