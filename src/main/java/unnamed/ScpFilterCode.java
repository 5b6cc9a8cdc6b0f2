/*
 * Range check only, with nothing stored: apply accepts 0 to 2 and the one extra value 255.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.UnknownParamException;

/**
 * Checks one SCP code. Pacemaker spike source of section 7: 0 unknown, 1 internal, 2 external, 255 not analysed.
 */
public final class ScpFilterCode {
    private ScpFilterCode() {
    }

    public static void apply(short value) throws UnknownParamException {
        // Negatives and 3 to 254 throw; 255 fails the range test but is excused by the second one.
        if ((value < 0 || value > 2) && value != 255) {
            throw new UnknownParamException("Unknown ScpFilterCode value " + value + ".");
        }
    }
}
