package unnamed;

import java.io.Serializable;

/**
 * Serializable holder for a single double value.
 */
public final class Measurement implements Serializable {
    public double value;
}
