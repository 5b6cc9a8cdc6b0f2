/*
 * Holds the pacemaker spike array as given; ScpEcgResult reads each spike's position from it.
 */
package unnamed;

/** Pacemaker section holding the detected spikes. */
public final class PacemakerSection extends ScpSection {
    public final PacemakerSpike[] spikes;

    public PacemakerSection(PacemakerSpike[] spikes) {
        this.spikes = spikes;
    }
}
