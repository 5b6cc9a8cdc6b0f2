/*
 * Builds a hash map from each enum constant's coded value to the constant once, in of, so get
 * answers without scanning and throws UnknownParamException for a code no constant carries.
 */
package unnamed;

import com.prirefen.ecg.scp.exceptions.UnknownParamException;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Generic, type-safe lookup table that maps a coded value (K) to
 * an enum constant (E), avoiding per-call linear scans.
 */
public final class EnumLookup<K, E extends Enum<E> & CodedValue<K>> {

    private final String enumName;
    private final Map<K, E> valueMap;

    private EnumLookup(String enumName, Map<K, E> valueMap) {
        this.enumName = enumName;
        this.valueMap = valueMap;
    }

    private static <K, E extends Enum<E> & CodedValue<K>> Map<K, E> buildMap(Class<E> enumClass) {
        Map<K, E> map = new HashMap<K, E>();
        for (E constant : EnumSet.allOf(enumClass)) {
            // If two constants share a coded value, the later one in declaration order replaces
            // the earlier one.
            map.put(constant.getValue(), constant);
        }
        return map;
    }

    public static <K, E extends Enum<E> & CodedValue<K>> EnumLookup<K, E> of(Class<E> enumClass) {
        return new EnumLookup<K, E>(enumClass.getName(), buildMap(enumClass));
    }

    public final E get(K value) throws UnknownParamException {
        E res = valueMap.get(value);
        // A null value also misses the map, and the message built below then calls toString on it.
        if (res == null) {
            throw new UnknownParamException("Unknow enum " + enumName + " for value equal " + value.toString() + ".");
        }
        return res;
    }
}
