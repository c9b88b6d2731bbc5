package kd.hr.hbp.common.util;

/**
 * Host platform stand-in: array tests; empty means null or no elements.
 */
public class HRArrayUtils {

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
