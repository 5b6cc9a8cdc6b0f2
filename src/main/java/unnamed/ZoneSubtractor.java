package unnamed;

import com.prirefen.ecg.scp.exceptions.IncorrectScpDataException;

import java.util.List;

/**
 * Substractor of beat zones
 */
public final class ZoneSubtractor {
    /**
     * Zones used for subtracting
     */
    private BeatSection zones;

    /**
     * Init ZoneSubtractor with given zones
     *
     * @param zonesInit zones to be used for substracting
     */
    public ZoneSubtractor(final BeatSection zonesInit) {
        // The zone set is kept as given and shared by every call.
        this.zones = zonesInit;
    }

    /**
     * Subtract zone.
     *
     * @param scpLeads lead details, one per lead
     * @param indata samples to be added inside the zones, one array per lead
     * @param scpIn parsed data the samples are added to, one list per lead
     *
     * @throws IncorrectScpDataException
     */
    public final void applySubtraction(final List<LeadInfo> scpLeads, final List<short[]> indata,
                                 final List<List<Double>> scpIn) throws IncorrectScpDataException {
        // Leads, sample arrays and output lists are matched by position, so all three lists must
        // share the same order and length.
        int i = 0;
        for (LeadInfo indx : scpLeads) {
            short[] acts = indata.get(i);
            List<Double> out = scpIn.get(i);
            BeatWindow[] zoness = this.zones.beats;
            int cnt = zoness.length;

            for (int k = 0; k < cnt; ++k) {
                // Only zones whose index is 0 add samples; any other zone must have start and end
                // equal to 0.
                if (zoness[k].index == 0) {
                    long zStart = zoness[k].start;
                    long zEnd = zoness[k].end;
                    // Zone bounds are absolute sample numbers and must fall within the lead's own
                    // range.
                    if (zStart < indx.startSample) {
                        throw new IncorrectScpDataException("Start sample number of substraction zone must be greater or equal than starting sample number of lead details.");
                    }

                    if (zEnd > indx.endSample) {
                        throw new IncorrectScpDataException("End sample number of substraction zone must be lesser or equal than ending sample number of lead details.");
                    }

                    long lStart = zStart - indx.startSample;
                    // The end is inclusive, so a zone 100..102 on a lead that starts at 100 writes
                    // positions 0..2 (lEnd 3).
                    long lEnd = zEnd - indx.startSample + 1L;
                    // The source index is aligned on the zone's fiducial: with count 10, fiducial
                    // 4 and start 100 it begins at 100 + 6 - 1 = 105.
                    long aStart = zStart + ((long) this.zones.count - zoness[k].fiducial) - 1L;
                    long amountzoness = acts.length;
                    long gStart;
                    // Copying stops early when the sample array runs out, leaving the remaining
                    // positions unchanged.
                    for (gStart = lStart; gStart < lEnd && aStart < amountzoness; ++aStart) {
                        int pos = (int) gStart;
                        // Samples are added to the values already in the output, not written over
                        // them.
                        out.set(pos, out.get(pos) + (double) acts[(int) aStart]);
                        ++gStart;
                    }
                } else {
                    if (zoness[k].start != 0L) {
                        throw new IncorrectScpDataException("Incorrect start sample number of substraction zone.");
                    }

                    if (zoness[k].end != 0L) {
                        throw new IncorrectScpDataException("Incorrect end sample number of substraction zone.");
                    }
                }
            }
            ++i;
        }
    }
}
