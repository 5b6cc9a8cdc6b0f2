package unnamed;

/** Section without decoded content. */
public final class UnusedSectionG extends ScpSection {
}
