/*
 * Wires the shared SCP parsing in AbstractScpReader to one set of readers, with
 * DateTimeZoneSection in the patient slot and RhythmSectionParser for section 5; it holds no logic
 * of its own.
 */
package unnamed;

final public class DefaultScpReader extends AbstractScpReader {
    public DefaultScpReader() {
        super(
                new HeaderSectionReader(),
                new DateTimeZoneSection(),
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
