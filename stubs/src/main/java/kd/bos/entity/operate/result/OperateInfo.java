package kd.bos.entity.operate.result;

/**
 * Host platform stand-in: a message of an operation.
 */
public class OperateInfo {

    private final String message;

    public OperateInfo(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
