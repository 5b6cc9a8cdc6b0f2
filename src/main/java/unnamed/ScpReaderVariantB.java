/*
 * Builds the same reader set as DefaultScpReader, except that ScpPatientReader fills the patient
 * slot, so only section 1 parsing differs; all record checks come from AbstractScpReader.
 */
package unnamed;

final public class ScpReaderVariantB extends AbstractScpReader {
    public ScpReaderVariantB() {
        super(
                new HeaderSectionReader(),
                new ScpPatientReader(),
                new DefaultHuffmanTables(),
                new ReferenceBeatReader(),
                new Section4Reader(),
                new RhythmSectionParser(),
                new SectionFiveReader(),
                new Section7Reader(),
                new LeadMeasurementReader(),
                new Section9Reader(),
                new Section0Reader(),
                new Section0Parser()
        );
    }
}
