/*
 * Presents a derived aVR lead as an EcgWaveform. Each sample is computed on demand from two stored
 * short arrays and a scale, and frequency, start time and length are returned as given.
 */
package unnamed;

import com.prirefen.ecg.scp.enums.LeadId;

public final class LeadAVRSignal implements EcgWaveform
    {
        public LeadAVRSignal(double aFrequency, long aStartTime, long aLength, short[] aFirstLine, short[] aSecondLine, double aScale)
        {
            this.frequency = aFrequency;
            this.startTime = aStartTime;
            this.length = aLength;
            // The arrays are stored by reference, so later changes to them show up in getSample.
            this.first = aFirstLine;
            this.second = aSecondLine;
            this.scale = aScale;
        }

        public LeadId getLeadId()
        {
            return LeadId.aVR;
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
            // Negates the sum of both lines, halves it in double arithmetic and then scales it.
            // For example, first 100, second 41 and scale 2 give -141 / 2 * 2 = -141. The index is
            // not checked against length.
            return -((double)first[index] + (double)second[index]) / 2 * scale;
        }

        private double frequency;
        private long startTime;
        private long length;
        private short[] first;
        private short[] second;
        private double scale;
    }
