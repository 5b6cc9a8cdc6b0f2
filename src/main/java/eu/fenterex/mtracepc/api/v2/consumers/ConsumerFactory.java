/*
 * Builds the two consumer kinds from one shared DeliverResults: sample consumers take the Config
 * held at the moment of creation, while heart-rate consumers take no config.
 */
package eu.fenterex.mtracepc.api.v2.consumers;

import eu.fenterex.mtracepc.Config;
import eu.fenterex.mtracepc.api.DeliverResults;

public class ConsumerFactory {


    private DeliverResults deliverResults;
    private Config config;

    public ConsumerFactory(DeliverResults deliverResults, Config config) {
        this.deliverResults = deliverResults;
        this.config = config;
    }

    public ResultConsumer createSampleConsumer() {
        return new ServiceDeliveryResultConsumer(deliverResults, config);
    }

    public HeartRateCalculator createHrConsumer(){
        return new HeartRateCalculator(deliverResults);
    }

    /**
     * Replaces the config on this factory and returns it; consumers built earlier keep the Config
     * they were given, and only later createSampleConsumer calls get the new one.
     */
    public ConsumerFactory withNewConfig(Config config) {
        this.config = config;
        return this;
    }
}
