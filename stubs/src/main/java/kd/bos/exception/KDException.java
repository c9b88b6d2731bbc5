package kd.bos.exception;

/**
 * Host platform stand-in: the platform's unchecked exception.
 */
public class KDException extends RuntimeException {

    public KDException(String message) {
        super(message);
    }

    public KDException(String message, Throwable cause) {
        super(message, cause);
    }
}
