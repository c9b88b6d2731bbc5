package kd.bos.util;

/**
 * Host platform stand-in: string tests; empty means null or no characters.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
