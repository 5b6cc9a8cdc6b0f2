/*
 * Lets lead-tagged results sort against each other by their lead id.
 */
package unnamed;

import com.prirefen.ecg.scp.enums.LeadId;

public interface LeadOrdered extends Comparable<LeadOrdered> {

    LeadId getLeadId();

}
