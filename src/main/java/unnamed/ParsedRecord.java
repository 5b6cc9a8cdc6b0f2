/*
 * Result object from ScpRecordReader.buildResult, carrying the value returned by readSex and the
 * headers for the acquiring and analysing devices; the acquiring-device header is null when
 * section 14 gives no data.
 */
package unnamed;

public final class ParsedRecord
{
    public final EcgHeader primaryHeader;
    public final EcgHeader secondaryHeader;
    public final Gender rhythmSection;

    public ParsedRecord(Gender section, EcgHeader primary, EcgHeader secondary)
    {
        this.rhythmSection = section;
        this.primaryHeader = primary;
        this.secondaryHeader = secondary;
    }

    public ParsedRecord(Gender section, EcgHeader primary, EcgHeader secondary, byte marker)
    {
        this.rhythmSection = section;
        this.primaryHeader = primary;
        this.secondaryHeader = secondary;
    }
}
