package unnamed;

/**
 * One rhythm portion header of section 7; its fields are read but not kept.
 */
public final class Section7Entry {
}
