package unnamed;

public final class BeatMarkersImpl implements BeatMarkers {

    public int onset = -1, peak = -1, offset = -1;

    @Override
    public int getOnset() {
        return onset;
    }

    @Override
    public int getPeak() {
        return peak;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public void reset() {
        onset = -1;
        peak = -1;
        offset = -1;
    }

    @Override
    public String toString() {
        return "[" + onset + ", " + peak + ", " + offset + ']';
    }
}
