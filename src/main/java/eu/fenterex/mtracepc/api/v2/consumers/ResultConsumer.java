/*
 * Contract for receiving decoded packets, errors with a status text, and connection-live notices.
 */
package eu.fenterex.mtracepc.api.v2.consumers;

import eu.fenterex.mtracepc.data_model.EcgPack;

public interface ResultConsumer {
    void consume(EcgPack sample);

    void consumeError(Exception e, String status);

    void connectionIsLIve();
}
