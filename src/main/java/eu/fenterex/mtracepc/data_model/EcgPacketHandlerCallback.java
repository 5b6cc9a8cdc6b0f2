/*
 * Called by the inconsistency handler with the missed-packet count when loss exceeds the accepted
 * limit.
 */
package eu.fenterex.mtracepc.data_model;

public interface EcgPacketHandlerCallback {

    void reportWrongCase(int amountOfWrongCases);
}
