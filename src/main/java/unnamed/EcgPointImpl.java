/*
 * Mutable record of one marked ECG point: its lead, point type, sample number and amplitude. These
 * are set through public fields and read back through the EcgPoint getters.
 */
package unnamed;

import com.prirefen.common.alg.ecg.api.enums.EcgPointTypeEnum;
import com.prirefen.common.alg.ecg.api.model.EcgPoint;
import com.prirefen.ecg.scp.enums.LeadId;

public final class EcgPointImpl implements EcgPoint {

    /**
     * Stored as given; nothing in this class shifts or checks it.
     */
    public int sampleNr;

    public double amplitude;

    public LeadId leadId;

    public EcgPointTypeEnum type;

    @Override
    public final LeadId getLeadId() {
        return leadId;
    }

    @Override
    public final EcgPointTypeEnum getType() {
        return type;
    }

    @Override
    public final int getSampleNr() {
        return sampleNr;
    }

    @Override
    public final double getAmplitude() {
        return amplitude;
    }

}
