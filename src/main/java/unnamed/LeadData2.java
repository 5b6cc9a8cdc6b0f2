/*
 * Holds one lead's detected beats in three public arrays that share an index, so entry i of each
 * describes the same beat; the getters hand back the arrays themselves.
 */
package unnamed;

import com.prirefen.ecg.scp.enums.LeadId;

/**
 * The beats detected in one lead: per beat the QRS complex (waveforms), the P wave (beats) and
 * the T wave (secondaryBeats), the three arrays indexed alike.
 */
public final class LeadData2 implements LeadOrdered {

    public LeadId leadId;

    public ExtendedBeatFiducials[] waveforms;

    public BeatMarkers[] beats;

    public BeatMarkers[] secondaryBeats;

    public ExtendedBeatFiducials[] getWaveforms() {
        return waveforms;
    }

    public BeatMarkers[] getBeats() {
        return beats;
    }

    public BeatMarkers[] getSecondaryBeats() {
        return secondaryBeats;
    }

    @Override
    public LeadId getLeadId() {
        return leadId;
    }

    @Override
    public int compareTo(LeadOrdered lo) {
        // Orders leads by the numeric value of their lead id; a null leadId on either side throws
        // NullPointerException.
        return leadId.getValue().compareTo(lo.getLeadId().getValue());
    }
}
