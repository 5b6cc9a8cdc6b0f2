package unnamed;

/**
 * One record of section 10; its fields are read and checked but not kept.
 */
public final class Section0Record {
}
