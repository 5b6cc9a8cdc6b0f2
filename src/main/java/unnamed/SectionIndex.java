/*
 * Describes where one section lies; findSection scans an index array linearly for a given id.
 */
package unnamed;

/** A single entry in the section index. */
public final class SectionIndex {
    /** ID of section defined in document. */
    private final int sectionId;
    /** Number of bytes of section defined in document. */
    private final long sectionLength;
    /** First byte of section. */
    public final long sectionOffset;

    public SectionIndex(int sectionId, long sectionLength, long sectionOffset) {
        this.sectionId = sectionId;
        this.sectionLength = sectionLength;
        this.sectionOffset = sectionOffset;
    }

    public long getSectionOffset() {
        return sectionOffset;
    }

    /**
     * @return index entry for {@code sectionId}, or {@code null} if absent or zero-length
     */
    public static SectionIndex findSection(SectionIndex[] indexes, int sectionId) {
        for (int i = 0; i < indexes.length; i++) {
            SectionIndex sec = indexes[i];
            // Only the first entry with a matching id counts: if its offset or length is not
            // positive the search ends with null, and later entries with the same id are not
            // tried.
            if (sec.sectionId == sectionId)
                return (sec.sectionOffset > 0) && (sec.sectionLength > 0) ? sec : null;
        }
        return null;
    }

    @Override
    public final String toString() {
        // Positional arguments, e.g. id 11, length 50, offset 101 give sectionId number: 11,
        // length: 50, index to section: 101.
        return String.format("sectionId number: %1$d, length: %2$d, index to section: %3$d",
                sectionId, sectionLength, sectionOffset);
    }
}
