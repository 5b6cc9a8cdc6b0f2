/*
 * Pairs a Statement with the tag byte it was read with, so entries can be sorted by tag.
 */
package unnamed;

/**
 * Interpretation statement paired with its sort tag for ordered output.
 */
public final class StatementEntry extends TaggedEntry {
    public final Statement statement;

    public StatementEntry(short sortKey, Statement statement) {
        super(sortKey);
        this.statement = statement;
    }
}
