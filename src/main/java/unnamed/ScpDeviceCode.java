/*
 * Range check only, with nothing stored: apply accepts 0 to 3 and the one extra value 255.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.UnknownParamException;

/**
 * Checks one SCP code. Pacemaker spike type of section 7: 0 unknown, 1 triggers neither P nor QRS, 2 triggers QRS, 3 triggers P, 255 not analysed.
 */
public final class ScpDeviceCode {
    private ScpDeviceCode() {
    }

    public static void apply(short value) throws UnknownParamException {
        // A value is rejected only when both tests hold, so negatives and 4 to 254 throw, while
        // 255 passes.
        if ((value < 0 || value > 3) && value != 255) {
            throw new UnknownParamException("Unknown ScpDeviceCode value " + value + ".");
        }
    }
}
