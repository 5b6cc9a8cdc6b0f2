package unnamed;

/**
 * Reader role for the record header (CRC, length and section 0); AbstractScpReader reads these itself.
 */
public final class HeaderSectionReader {
}
