package unnamed;

/**
 * One dispersion entry of section 7; its fields are read but not kept.
 */
public final class Section7Item {
}
