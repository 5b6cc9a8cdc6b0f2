package unnamed;

/**
 * The points of one QRS complex: P is its onset, Q, R and S its peaks, T its offset; -1 marks a
 * point not found.
 */
public interface BeatFiducials {

    int getP();

    int getQ();

    int getR();

    int getS();

    int getT();
}
