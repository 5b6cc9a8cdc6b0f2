/*
 * Adds the QRS limits to BeatFiducials and, under the P and T onset and offset getter names, the
 * R', S', R'' and S'' peaks.
 */
package unnamed;

/**
 * A QRS complex with its onset and offset and the extra R', S', R'' and S'' peaks.
 */
public interface ExtendedBeatFiducials extends BeatFiducials {

    int getQrsOn();

    int getQrsOff();

    /** R' peak. */
    int getPOnset();

    /** S' peak. */
    int getPOffset();

    /** R'' peak. */
    int getTOnset();

    /** S'' peak. */
    int getTOffset();
}
