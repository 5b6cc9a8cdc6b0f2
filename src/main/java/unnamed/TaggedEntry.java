/*
 * Supplies the immutable short tag by which StatementComparator sorts StatementEntry and TextEntry
 * objects.
 */
package unnamed;

/** Base for in-memory records that are inserted into a tag-sorted list. */
public abstract class TaggedEntry {
    /** Sort key assigned to this entry; used by {@link StatementComparator}. */
    public final short tag;

    public TaggedEntry(short tag) {
        this.tag = tag;
    }
}
