package unnamed;

/**
 * One interpretation statement of section 11; its lines are read but not kept.
 */
public final class Statement {
}
