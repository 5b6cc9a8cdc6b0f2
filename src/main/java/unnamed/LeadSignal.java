package unnamed;

import com.prirefen.ecg.scp.enums.LeadId;

/**
 * Presents one directly stored lead as an EcgWaveform, scaling its raw short samples on demand.
 * The lead id comes from the attached LeadInfo.
 */
public final class LeadSignal implements EcgWaveform
    {
        /**
         * Leaves info null, so getLeadId throws NullPointerException unless the full constructor
         * is used.
         */
        public LeadSignal()
        {
        }

        public LeadSignal(LeadInfo aLeadInfo, double aFrequency, long aStartTime, long aLength, short[] aSamples, double aScale)
        {
            this.info = aLeadInfo;
            this.frequency = aFrequency;
            this.startTime = aStartTime;
            this.length = aLength;
            this.samples = aSamples;
            this.scale = aScale;
        }

        public LeadId getLeadId()
        {
            return info.lead;
        }

        public double getFrequency()
        {
            return frequency;
        }

        public long getStartTime()
        {
            return startTime;
        }

        public long getLength()
        {
            return length;
        }

        public double getSample(int index)
        {
            // Multiplies the raw sample by scale. For example, sample 250 and scale 0.005 give
            // 1.25. The index is not checked against length.
            return samples[index] * scale;
        }

        private LeadInfo info;
        private double frequency;
        private long startTime;
        private long length;
        private short[] samples;
        private double scale;
    }
