/*
 * Gives constants one typed value through getValue, for numeric-code lookups.
 */
package unnamed;

/**
 * A constant stored in SCP data under a numeric code; EnumLookup maps the code back.
 */
public interface CodedValue<K> {
    K getValue();
}
