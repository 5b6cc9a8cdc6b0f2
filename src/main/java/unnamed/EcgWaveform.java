/*
 * The lead signal classes implement this, deriving getSample from stored short arrays multiplied
 * by a scale.
 */
package unnamed;

import com.prirefen.ecg.scp.enums.LeadId;

/**
 * One lead's signal: identity, sampling frequency, time span and scaled samples.
 */
public interface EcgWaveform
    {
        LeadId getLeadId();

        double getFrequency();

        long getStartTime();

        long getLength();

        double getSample(int ind);
    }
