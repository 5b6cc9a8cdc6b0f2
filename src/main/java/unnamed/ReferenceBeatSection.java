/*
 * Stores the width and height values and one short sample array per lead, keeping the list
 * reference exactly as passed.
 */
package unnamed;

import java.util.ArrayList;

/** Reference beat samples, one array per lead. */
public final class ReferenceBeatSection extends ScpSection {
    public final int width;
    public final int height;
    public final ArrayList<short[]> samples;

    public ReferenceBeatSection(int width, int height, ArrayList<short[]> samples) {
        this.width = width;
        this.height = height;
        this.samples = samples;
    }
}
