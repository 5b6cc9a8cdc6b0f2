/*
 * Range check only: validate throws UnknownParamException for anything outside 0 to 3 and keeps
 * nothing.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.UnknownParamException;

/**
 * Checks one SCP code. One 2-bit field of a flags word: 0 to 3.
 */
public final class ScpValidator {
    private ScpValidator() {
    }

    public static void validate(short value) throws UnknownParamException {
        if (value < 0 || value > 3) {
            throw new UnknownParamException("Unknown ScpValidator value " + value + ".");
        }
    }
}
