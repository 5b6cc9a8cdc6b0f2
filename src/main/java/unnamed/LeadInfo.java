/*
 * Immutable record of a lead id with its start and end sample positions. Nothing checks that the
 * start is not after the end, and toString requires lead to be non-null.
 */
package unnamed;

import com.prirefen.ecg.scp.enums.LeadId;

/**
 * Struktura zawierająca informacje na temat odprowadzenia, m.in. wskazuje fragment zbioru próbek, który należy do danego odprowadzenia, oraz ID tego odprowadzenia
 */
public final class LeadInfo
    {
        public final long startSample;
        public final long endSample;
        public final LeadId lead;

        public LeadInfo(long aStartSample, long aEndSample, LeadId aLead)
        {
            this.startSample = aStartSample;
            this.endSample = aEndSample;
            this.lead = aLead;
        }

        public String toString()
        {
            return lead.toString();
        }
    }
