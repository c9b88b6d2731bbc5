package kd.hr.hbp.common.util;

/**
 * Host platform stand-in: null-safe string tests; empty means null or no characters.
 */
public class HRStringUtils {

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
