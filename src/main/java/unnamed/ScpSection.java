package unnamed;

/**
 * Base of the decoded SCP section objects.
 */
public abstract class ScpSection {
}
