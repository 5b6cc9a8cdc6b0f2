/*
 * Accumulates the number of reported lost packets. isPacketLost stays true until reset() zeroes
 * the total.
 */
package eu.fenterex.mtracepc.lost.packets;

public class LostPacketIndication {
    private int amountOfLostPackets;

    public void packetLost(int numberOfLostPackets){
        amountOfLostPackets+=numberOfLostPackets;
    }

    public boolean isPacketLost() {
        return amountOfLostPackets > 0;
    }

    public void reset(){
        amountOfLostPackets = 0;
    }
}
