package kd.bos.form.operate;

/**
 * Host platform stand-in: the copy operation.
 */
public class Copy extends EntityOperate {
}
