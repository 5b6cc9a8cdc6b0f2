/*
 * Uses the same reader set as DefaultScpReader apart from the patient slot, which here takes a
 * HeaderParser; the rest of the record parsing is inherited unchanged from AbstractScpReader.
 */
package unnamed;

final public class ScpReaderVariantC extends AbstractScpReader {
    public ScpReaderVariantC() {
        super(
                new HeaderSectionReader(),
                new HeaderParser(),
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
