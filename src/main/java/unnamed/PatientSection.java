/*
 * Wraps the decoded ParsedRecord; ScpDocument refuses to be built without this section.
 */
package unnamed;

/**
 * Section holding the decoded patient record.
 */
public final class PatientSection extends ScpSection {
    public final ParsedRecord patient;

    public PatientSection(ParsedRecord patient) {
        this.patient = patient;
    }
}
