/*
 * Mutable holder pairing a LeadData2 measurement with a LeadResultImpl; both fields start null
 * until assigned.
 */
package unnamed;

public final class LeadAnalysisResult {

	public LeadData2 measurement;

	public LeadResultImpl leadData;

}
