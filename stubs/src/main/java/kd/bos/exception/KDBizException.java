package kd.bos.exception;

/**
 * Host platform stand-in: a business error shown to the user.
 */
public class KDBizException extends KDException {

    public KDBizException(String message) {
        super(message);
    }

    public KDBizException(ErrorCode code, Object... args) {
        super(code.getMessage(), args.length > 0 && args[0] instanceof Throwable ? (Throwable) args[0] : null);
    }
}
