package unnamed;

import java.util.List;

/** Rhythm waveform section. */
public final class RhythmSection extends ScpSection {
    public final int width;
    public final int height;
    /** One sample array per lead. */
    public final List<short[]> rhythmData;

    public RhythmSection(int width, int height, List<short[]> tmp) {
        this.width = width;
        this.height = height;
        this.rhythmData = tmp;
    }
}
