/*
 * Holds an array of HuffmanTable entries under the field name statements, stored as passed.
 */
package unnamed;

/**
 * Section holding an array of {@link HuffmanTable} entries.
 */
public final class StatementSection extends ScpSection {
    public final HuffmanTable[] statements;

    public StatementSection(HuffmanTable[] statements) {
        this.statements = statements;
    }
}
