package kd.bos.service;

import java.util.Date;

/**
 * Host platform stand-in: the server's clock.
 */
public class KDDateUtils {

    public static Date now() {
        return new Date();
    }
}
