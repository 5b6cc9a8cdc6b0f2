/*
 * Mutable holder that exposes one lead's id, sampling frequency and measurement list through
 * EcgLead. The fields are public and callers set them directly.
 */
package unnamed;

import com.prirefen.ecg.connector.EcgLead;
import com.prirefen.ecg.scp.enums.LeadId;

import java.util.List;

public final class LeadData implements EcgLead
{
    public double getStartTimeValue()
    {
        // The start time is always reported as zero.
        return 0;
    }

    public LeadId getLead()
    {
        return lead;
    }
    public double getFrequency()
    {
        return frequency;
    }
    public List<Measurement> getEcgDatas()
    {
        return samples;
    }

    public String toString()
    {
        // Requires lead to be set; a null lead throws NullPointerException here.
        return lead.toString();
    }

    public LeadId lead;
    public double frequency;
    public List<Measurement> samples;
}
