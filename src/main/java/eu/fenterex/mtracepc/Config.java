/*
 * Immutable device setting pairing a channel name with a sample rate; instances come only from
 * of() or defaultConfig(), since the constructor is private.
 */
package eu.fenterex.mtracepc;

/**
 * ECG device config
 */
public class Config {

    private final String channel;
    private final int samplesPerSecond;

    /**
     * @return typically 250
     */
    public int getSamplesPerSecond() {
        return samplesPerSecond;
    }

    /**
     * Neither argument is checked, so a null channel or a non-positive rate is stored as given.
     */
    private Config(String channel, int samplesPerSecond) {
        this.channel = channel;
        this.samplesPerSecond = samplesPerSecond;
    }

    public static Config of(String channel, int samplesPerSecond) {
        return new Config(channel, samplesPerSecond);
    }

    /**
     * Default config: channel "I", 250 samples per second
     */
    public static Config defaultConfig() {
        return of("I", 250);
    }

    /**
     * @return typically "I"
     */
    public String getChannel() {
        return channel;
    }

    @Override
    public String toString() {
        return "AsyncConfig{" +
                "channel='" + channel + '\'' +
                ", samplesPerSecond=" + samplesPerSecond +
                '}';
    }
}
