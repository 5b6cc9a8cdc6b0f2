/*
 * Pairs a string with a short tag so that StatementComparator can sort it.
 */
package unnamed;

/**
 * Free-text value paired with its sort tag for ordered output.
 */
public final class TextEntry extends TaggedEntry {
    public final String text;

    public TextEntry(short sortKey, String text) {
        super(sortKey);
        this.text = text;
    }
}
