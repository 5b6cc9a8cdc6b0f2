package eu.fenterex.mtracepc;

public class Constants {

    /**
     * Minimum time interval between two consecutive ACK packets sent back to the device.
     * (All metric data packets received between two consecutive ACK packets should be confirmed by this single ACK packet)
     */
    public static final int TIME_INTERVAL_TO_SEND_ACK = 2300; // milis

    /**
     * The number of acceptable lost packets between two consecutive ACK packets.
     */
    public static final int AMOUNT_OF_ACCEPTABLE_PACKET_LOSS = 5;

    /**
     * The byte representing the start and stop of communication.
     */
    public static final byte BEGIN_END_MARKER_BYTE = (byte) 0x80;
}
