package unnamed;

/** Marker result of {@link Section0Parser}; carries no data. */
public final class ScpResultSection extends ScpSection {
}
