/*
 * A plain holder with public fields and no defaults, so both stay null until a caller sets them.
 */
package unnamed;

import java.util.List;

/**
 * A baseline estimate: the anchor points {x, level} it was built from and the baseline per sample.
 */
public final class SignalBundle {

    public List<double[]> segments;

    public double[] samples;
}
