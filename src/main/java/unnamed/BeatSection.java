/*
 * Holds beat analysis results: a count, the per-beat windows and the sample ranges, each stored
 * exactly as passed to the constructor.
 */
package unnamed;

/** Beat analysis data: beat windows and sample ranges. */
public final class BeatSection extends ScpSection {
    public final int count;
    public final BeatWindow[] beats;
    public final SampleRange[] beatTypes;

    public BeatSection(int count, BeatWindow[] beats, SampleRange[] beatTypes) {
        this.count = count;
        this.beats = beats;
        this.beatTypes = beatTypes;
    }
}
