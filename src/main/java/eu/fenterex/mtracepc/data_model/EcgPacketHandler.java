/*
 * Receives each packet; reset does nothing unless an implementation overrides it.
 */
package eu.fenterex.mtracepc.data_model;

public interface EcgPacketHandler {
    void handle(EcgPack pack);

    default void reset(){

    };
}
