/*
 * Wraps the decoded section index entries, storing the array reference as given.
 */
package unnamed;

/** Section holding the section index table. */
public final class IndexSection extends ScpSection {
    public final SectionIndex[] indexes;

    public IndexSection(SectionIndex[] indexes) {
        this.indexes = indexes;
    }
}
