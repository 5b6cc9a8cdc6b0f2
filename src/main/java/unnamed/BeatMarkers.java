package unnamed;

/**
 * Onset, peak and offset of a P or T wave; -1 marks a point not found.
 */
public interface BeatMarkers {

    int getOnset();

    int getPeak();

    int getOffset();

    /** Marks the wave as not found. */
    void reset();
}
