/*
 * Immutable record of one beat window's three sample offsets, plus the index value it was created
 * with.
 */
package unnamed;

/**
 * The three sample offsets that delimit one beat window:
 * the start of the window, the fiducial point, and the window end.
 */
public final class BeatWindow {
    /** Index value stored with the window. */
    public final int index;
    /** Beginning of window. */
    public final long start;
    /** Fiducial point. */
    public final long fiducial;
    /** End of window. */
    public final long end;

    public BeatWindow(int i, long start, long fiducial, long end) {
        this.index = i;
        this.start = start;
        this.fiducial = fiducial;
        this.end = end;
    }

    @Override
    public final String toString() {
        // The index is left out, so windows with equal offsets print identically, e.g. { start:
        // 10, fiducial: 25, end: 40 }.
        return "{ start: " + start + ", fiducial: " + fiducial + ", end: " + end + " }";
    }
}
