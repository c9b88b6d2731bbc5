package kd.bos.util;

import java.util.Collection;

/**
 * Host platform stand-in: collection tests; empty means null or no elements.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return !isEmpty(c);
    }
}
