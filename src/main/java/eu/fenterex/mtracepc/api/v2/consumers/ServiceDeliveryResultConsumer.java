/*
 * Forwards a thinned stream of ECG samples for the configured channel to DeliverResults and
 * reports connection status to it. The constructor derives a keep-one-in-N ratio from the config's
 * sample rate. consume drops null and non-ECG packets and delivers only packets whose number is a
 * multiple of that ratio. Errors are reported as offline with the given status, and liveness as
 * online with "Connected".
 */
package eu.fenterex.mtracepc.api.v2.consumers;

import android.os.RemoteException;
import android.util.Log;

import eu.fenterex.mtracepc.Config;
import eu.fenterex.mtracepc.api.DeliverResults;
import eu.fenterex.mtracepc.data_model.EcgPack;

public class ServiceDeliveryResultConsumer implements ResultConsumer {

    private final Config config;
    private final DeliverResults results;
    private int sampleRatio;

    ServiceDeliveryResultConsumer(DeliverResults results, Config config) {
        this.results = results;
        this.config = config;
        // Integer division: 100 samples per second gives 5, so packets 0, 5, 10 and so on are
        // delivered; the rate has to be between 1 and 500 for the ratio to be non-zero.
        this.sampleRatio = 500 / config.getSamplesPerSecond();
    }

    @Override
    public void consume(EcgPack sample) {
        if (results == null) {
            return;
        } else if (sample == null) {
            return;
        }

        if (!sample.isEcgType()) {
            return;
        }

        try {
            // packetNumber is the 0-255 byte value, so the thinning pattern restarts each time it
            // wraps.
            if (sample.packetNumber % sampleRatio == 0) {
                int point = sample.asPoint(config);
                results.deliverPoint(config.getChannel(), point);
            }
        } catch (Exception e) {
            Log.e(ServiceDeliveryResultConsumer.class.getSimpleName(), "Couldn't deliver single point value: '" + sample + "', " + config, e);
        }
    }

    @Override
    public void consumeError(Exception e, String status) {
        Log.e(ServiceDeliveryResultConsumer.class.getSimpleName(), "Sending update to consumer ConnectionStatus -> false",e);

        if (results == null) {
            return;
        }

        updateConnectionStatus(false, status);
    }

    @Override
    public void connectionIsLIve() {

        if (results == null) {
            return;
        }
        Log.d(ServiceDeliveryResultConsumer.class.getSimpleName(), "Connection status Online is send to consumer");
        updateConnectionStatus(true, "Connected");
    }

    public void updateConnectionStatus(boolean online, String status){
        try {
            results.statusUpdate(online, status);
        } catch (RemoteException e) {
            Log.e(ServiceDeliveryResultConsumer.class.getSimpleName(), "Can't send status update (" + online + ") to consumer", e);
        }
    }

    /**
     * Returns a new consumer instead of changing this one, because config and results are final;
     * the ratio is recomputed from the new config.
     */
    public ServiceDeliveryResultConsumer withNewConfig(Config config) {
        return new ServiceDeliveryResultConsumer(this.results, config);
    }
}
