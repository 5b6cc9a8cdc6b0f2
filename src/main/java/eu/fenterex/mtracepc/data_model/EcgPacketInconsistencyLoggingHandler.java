/*
 * Checks the 0-2047 wrapping numbers of ECG packets for gaps. The first packet after creation or
 * reset only sets the reference, and each later packet is compared with the last number plus one.
 * A gap is logged, and it is passed to the callback if the missed count exceeds
 * Constants.AMOUNT_OF_ACCEPTABLE_PACKET_LOSS. Non-ECG packets are ignored.
 */
package eu.fenterex.mtracepc.data_model;

import android.util.Log;

import eu.fenterex.mtracepc.Constants;

public class EcgPacketInconsistencyLoggingHandler implements EcgPacketHandler {
    public static final int INITIAL_VALUE = -1;
    private int lastPacket = INITIAL_VALUE;
    private final EcgPacketHandlerCallback callback;

    public EcgPacketInconsistencyLoggingHandler(EcgPacketHandlerCallback callback) {
        this.callback =callback;
    }

    @Override
    public void handle(EcgPack packet) {

        if (packet.isEcgType()) {
            if (lastPacket == INITIAL_VALUE) {
                // nothing to compare with yet,
                // we remember first value, there is no point to compare it
                lastPacket = packet.packetNumberFull;
                return;
            }

            // fastMod turns 2048 into 0, so 2047 followed by 0 is treated as consecutive.
            if (fastMod(lastPacket+1, 2048) != packet.packetNumberFull) {

                int missedAmt = missedAmt(packet);
                Log.d("PacketInconsistency:"+Thread.currentThread().getName(), "packet type: "
                        + packet.getType()
                        +", current: "
                        +packet.packetNumberFull
                        +", last : "
                        +lastPacket
                        +", missed: "
                        +missedAmt);
                if (missedAmt > Constants.AMOUNT_OF_ACCEPTABLE_PACKET_LOSS){
                    callback.reportWrongCase(missedAmt);
                }
            }
            // The reference is updated after a gap as well, so the next packet is checked against
            // the newest number.
            lastPacket = packet.packetNumberFull;
        }
    }

    /**
     * Forward distance from the last number to the current one, wrapping at 2048. Last 2046 and
     * current 2 gives 2048 - 2046 + 2 = 4, and last 498 and current 500 gives 2. The result counts
     * the step itself, so one lost packet yields 2, and a repeated number yields 0.
     */
    public int missedAmt(EcgPack ecgCurrent) {
        /// 498 ---> 501
        if (ecgCurrent.packetNumberFull > lastPacket) {
            return ecgCurrent.packetNumberFull - lastPacket;

        } else if (lastPacket > ecgCurrent.packetNumberFull) {
            return 2048 - lastPacket + ecgCurrent.packetNumberFull;

        } else {
            return 0;
        }
    }

    @Override
    public void reset() {
        lastPacket = INITIAL_VALUE;
    }

    /**
     * Only wraps a value exactly equal to cap, which is enough because the input is at most 2047 +
     * 1.
     */
    private int fastMod(int num, int cap){
        if (cap - num == 0)
            return 0;
        else
            return num;
    }
}
