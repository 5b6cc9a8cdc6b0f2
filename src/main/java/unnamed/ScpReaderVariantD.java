/*
 * Differs from DefaultScpReader in three slots: ScpRecordReader parses section 1,
 * WaveformSectionReader parses section 6, and DateTimeReader parses the section 8 text with the
 * chosen charset; the rest is shared.
 */
package unnamed;

final public class ScpReaderVariantD extends AbstractScpReader {
    public ScpReaderVariantD() {
        super(
                new HeaderSectionReader(),
                new ScpRecordReader(),
                new DefaultHuffmanTables(),
                new ReferenceBeatReader(),
                new Section4Reader(),
                new RhythmSectionParser(),
                new WaveformSectionReader(),
                new Section7Reader(),
                new DateTimeReader(),
                new Section9Reader(),
                new Section0Reader(),
                new Section0Parser()
        );
    }
}
