/*
 * Provides one shared, stateless Comparator that orders TaggedEntry objects by ascending tag;
 * Section0Parser sorts its statement entries with it.
 */
package unnamed;

import java.util.Comparator;

/**
 * Comparator for {@link TaggedEntry} objects; orders by ascending {@code tag} value.
 */
public final class StatementComparator {
    // Singleton holder
    private static final Comparator<TaggedEntry> comparator = new Comparator<TaggedEntry>() {

        @Override
        public int compare(TaggedEntry o1, TaggedEntry o2) {
            // Returns exactly 1, -1 or 0, and equal tags compare as 0.
            if (o1.tag > o2.tag) {
                return 1;
            } else if (o1.tag < o2.tag) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    public static Comparator<TaggedEntry> getComparator() {
        return comparator;
    }

}
