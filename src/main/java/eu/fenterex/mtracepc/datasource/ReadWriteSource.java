/*
 * A byte-command link to an ECG device with a queue of received packets.
 */
package eu.fenterex.mtracepc.datasource;

import eu.fenterex.mtracepc.data_model.EcgPack;

import java.util.Queue;

public interface ReadWriteSource {

    void write(byte[] cmd);

    void start();

    boolean isConnected();

    void showConnectingAlert();

    Queue<EcgPack> getEcgPackets();

    void stop();

    boolean isPacketLost();

    /**
     * These defaults build commands with CommonCommands and send them through write(), so
     * implementations only supply raw writing.
     */
    default void sendKeepAliveACK(byte packetId) {
        this.write(CommonCommands.getKeepAliveAckCmd(packetId));
    }

    default void sendKeepAlive() {
        this.write(CommonCommands.KEEP_ALIVE_CMD);
    }

    default void sendCloseConnectionCmd() {
        this.write(CommonCommands.CLOSE_CONNECTION_CMD);
    }

}
