package unnamed;

import java.util.ArrayList;

/** List of byte arrays. */
public final class ByteArrayList extends ArrayList<byte[]> {
}
