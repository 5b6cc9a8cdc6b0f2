/*
 * Immutable holder of one spike's sample position, taken from the constructor's eventSampleNumber
 * argument.
 */
package unnamed;

/**
 * A single pacemaker spike entry.
 */
public final class PacemakerSpike {
    /** Position of the spike. */
    public final int position;

    public PacemakerSpike(int eventSampleNumber) {
        this.position = eventSampleNumber;
    }
}
