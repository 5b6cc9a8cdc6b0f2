/*
 * Groups the samples, derivative and smoothed double arrays into one serializable holder.
 */
package unnamed;

import java.io.Serializable;

public final class SignalBuffers implements Serializable {

    public double[] samples;

    public double[] derivative;

    public double[] smoothed;

}
