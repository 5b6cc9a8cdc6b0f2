/*
 * Holds the lead descriptions; getLeadCount returns 0 for a null list.
 */
package unnamed;

import java.util.List;

/** ECG lead list section. */
public final class LeadListSection extends ScpSection {
    /** Leads in the record. */
    public final List<LeadInfo> leads;

    /**
     * @return number of leads, or 0 if the lead list is null
     */
    public final short getLeadCount() {
        // The size is narrowed to short, so a list longer than 32767 would wrap to a negative
        // count.
        return null == leads ? 0 : (short) leads.size();
    }

    public LeadListSection(List<LeadInfo> leads) {
        this.leads = leads;
    }
}
