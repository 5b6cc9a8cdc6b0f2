/*
 * Implements EcgResult by decoding a whole record in the constructor. The format chooses an
 * ScpReader variant, readRecord yields an ScpDocument, ScpBytes.toLeads builds the lead list, and
 * applySections fills patient sex and spike positions. The getters only return these precomputed
 * values, so all read and parse errors come from the constructor.
 */
package unnamed;

import com.prirefen.ecg.connector.EcgLead;
import com.prirefen.ecg.connector.EcgResult;
import com.prirefen.ecg.scp.exceptions.ScpReaderException;
import com.prirefen.ecg.scp.factory.ScpFormat;

import java.io.IOException;
import java.util.List;

/**
 * Reads a binary SCP-ECG record and exposes the decoded result.
 * Picks the {@link ScpReader} implementation that matches the given
 * {@link ScpFormat}, then extracts leads, patient sex, and pacemaker spikes
 * from the decoded section objects.
 */
public final class ScpEcgResult implements EcgResult {
    private Gender patientSex = Gender.UNSPECIFIED;
    /**
     * Stays null when the record has no pacemaker section or no spike array.
     */
    private int[] pacemakerSpikes = null;
    private final List<EcgLead> leads;

    private ScpEcgResult(byte[] data, ScpFormat format, byte dummy) throws ScpReaderException, IOException {
        ScpReader reader;
        switch (format) {
            case FENTEREX:
                reader = new ScpReaderVariantC();
                break;
            case PRO_PLUS:
                reader = new ScpReaderVariantD();
                break;
            case BIOSIG:
                reader = new DefaultScpReader();
                break;
            // Any format without its own case falls back to ScpReaderVariantB.
            default:
                reader = new ScpReaderVariantB();
                break;
        }
        ScpDocument record = reader.readRecord(data);
        leads = ScpBytes.toLeads(record);
        applySections(record);
    }

    public ScpEcgResult(byte[] data, ScpFormat format) throws ScpReaderException, IOException {
        this(data, format, (byte) 0);
    }

    private void applySections(ScpDocument record) {
        // patientSex keeps Gender.UNSPECIFIED unless the record holds a non-null value in this
        // field.
        if (record.patientSection.patient.rhythmSection != null) {
            patientSex = record.patientSection.patient.rhythmSection;
        }
        PacemakerSection pacSection = record.pacemakerSection;
        if (pacSection != null && pacSection.spikes != null) {
            int count = pacSection.spikes.length;
            pacemakerSpikes = new int[count];
            for (int i = 0; i < count; i++) {
                // Copies each position into a new int array, so callers get plain sample numbers
                // rather than spike objects.
                pacemakerSpikes[i] = record.pacemakerSection.spikes[i].position;
            }
        }
    }

    @Override
    public final List<EcgLead> getListLeadData() {
        return leads;
    }

    @Override
    public final Gender getPatientSex() {
        return patientSex;
    }

    @Override
    public final int[] getPacemakerSpikes() {
        return pacemakerSpikes;
    }
}
