package unnamed;

/**
 * Reader role for the reference beat data; section 5 is read by the BeatDataReader of the variant.
 */
public final class ReferenceBeatReader {
}
