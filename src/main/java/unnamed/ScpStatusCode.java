/*
 * Range check only, with nothing stored: apply accepts 0 to 3 and the one extra value 255.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.UnknownParamException;

/**
 * Checks one SCP code. Status byte of section 7: 0 to 3, or 255 when not given.
 */
public final class ScpStatusCode {
    private ScpStatusCode() {
    }

    public static void apply(short value) throws UnknownParamException {
        // Negatives and 4 to 254 throw; 255 passes through the second test.
        if ((value < 0 || value > 3) && value != 255) {
            throw new UnknownParamException("Unknown ScpStatusCode value " + value + ".");
        }
    }
}
