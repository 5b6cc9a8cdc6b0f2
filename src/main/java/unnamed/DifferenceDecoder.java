/*
 * Undoes difference encoding of sample lists in place, using the DifferenceType given at
 * construction; decodeAll applies the same decoding to each lead list in turn.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.IncorrectScpDataException;

import java.util.List;

/**
 * Reverses the difference encoding applied to samples.
 */
public final class DifferenceDecoder<T extends Number> {
    private DifferenceType enc;

    public DifferenceDecoder(DifferenceType enc) {
        this.enc = enc;
    }

    public final void decodeSamples(List<T> samples) throws IncorrectScpDataException {

        switch (enc) {
        case FIRST_DIFFERENCE:
            // Running sum: each entry becomes its delta plus the already decoded previous value,
            // e.g. [5, 2, -1] becomes [5, 7, 6].
            for (int s = 1; s < samples.size(); s++)
                ((List) samples).set(s, samples.get(s).doubleValue() + samples.get(s - 1).doubleValue());
            break;
        case SECOND_DIFFERENCE:
            // The first two entries stay as stored; each later entry adds its residual to 2 * prev
            // - prevprev, e.g. [5, 7, 1] gives 1 + (14 - 5) = 10.
            for (int s = 2; s < samples.size(); s++)
                ((List) samples).set(s, samples.get(s).doubleValue()
                        + (samples.get(s - 1).doubleValue() * 2.0 - samples.get(s - 2).doubleValue()));
            break;
        // Samples already hold plain values, so the list is left unchanged.
        case REAL:
            break;
        default:
            throw new IncorrectScpDataException("Unknown sample data encoding.");
        }
    }

    public final void decodeAll(List<List<T>> all) throws IncorrectScpDataException {
        for (List<T> leadList : all)
            decodeSamples(leadList);
    }
}
