/*
 * Range check only: validate throws UnknownParamException for any value below 0 or above 2, and
 * otherwise returns without keeping anything.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.UnknownParamException;

/**
 * Checks one SCP code. Confirmation code of section 8: 0 original, 1 confirmed, 2 overread.
 */
public final class ScpChecksum {
    private ScpChecksum() {
    }

    public static void validate(short value) throws UnknownParamException {
        if (value < 0 || value > 2) {
            throw new UnknownParamException("Unknown ScpChecksum value " + value + ".");
        }
    }
}
