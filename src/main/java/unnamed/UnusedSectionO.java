package unnamed;

/** Section without decoded content. */
public final class UnusedSectionO extends ScpSection {
}
