package kd.bos.logging;

/**
 * Host platform stand-in: a logger.
 */
public interface Log {

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);
}
