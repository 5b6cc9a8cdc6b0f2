/*
 * Validates a flags word in the constructor by passing each 2-bit field, from bits 15-14 down to
 * 1-0, to ScpValidator.validate; the no-argument constructor checks nothing.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.UnknownParamException;

/**
 * Checks the eight 2-bit fields of a 16-bit flags word, from the highest
 * field down to the lowest, each through {@link ScpValidator}.
 */
public final class ScpFlagsValidator {
    public ScpFlagsValidator() {
    }

    public ScpFlagsValidator(short flags) throws UnknownParamException {
        for (int bitShift = 14; bitShift >= 0; bitShift -= 2) {
            ScpValidator.validate((short) (0x3 & (flags >> bitShift)));
        }
    }
}
