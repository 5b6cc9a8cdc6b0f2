/*
 * Range check only, with nothing stored: apply accepts 0 to 3 and the one extra value 255.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.UnknownParamException;

/**
 * Checks one SCP code. Segment or fragment type of a section 10 record: 0 to 3, or 255 when not given.
 */
public final class Section0Code {
    private Section0Code() {
    }

    public static void apply(short value) throws UnknownParamException {
        // Negatives and 4 to 254 throw; 255 passes through the second test.
        if ((value < 0 || value > 3) && value != 255) {
            throw new UnknownParamException("Unknown Section0Code value " + value + ".");
        }
    }
}
