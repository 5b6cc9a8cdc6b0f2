/*
 * Bundles the decoded sections of one record, and the constructor throws MissingSectionException
 * when the patient or rhythm section is null.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.MissingSectionException;

/**
 * A fully decoded SCP-ECG record.
 * The patient and rhythm sections are required; the lead list and pacemaker
 * sections may be null.
 */
public final class ScpDocument {
    public final PatientSection patientSection;
    public final LeadListSection leadSection;
    public final RhythmSection rhythmSection;
    public final PacemakerSection pacemakerSection;

    public ScpDocument(PatientSection patientSection, LeadListSection leadSection,
            RhythmSection rhythmSection, PacemakerSection pacemakerSection) throws MissingSectionException {
        // Both checks run before any field is assigned, so a constructed ScpDocument always has
        // these two sections.
        if (patientSection == null) {
            throw new MissingSectionException("patientSection is not defined.");
        }
        if (rhythmSection == null) {
            throw new MissingSectionException("rhytmDataSection is not defined.");
        }
        this.patientSection = patientSection;
        // The lead list and pacemaker sections are stored even when null, so readers must check
        // them.
        this.leadSection = leadSection;
        this.rhythmSection = rhythmSection;
        this.pacemakerSection = pacemakerSection;
    }
}
