package unnamed;

/** Section without decoded content. */
public final class UnusedSectionF extends ScpSection {
}
