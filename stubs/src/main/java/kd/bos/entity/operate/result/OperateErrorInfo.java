package kd.bos.entity.operate.result;

/**
 * Host platform stand-in: an error of an operation.
 */
public class OperateErrorInfo extends OperateInfo {

    public OperateErrorInfo(String message) {
        super(message);
    }
}
