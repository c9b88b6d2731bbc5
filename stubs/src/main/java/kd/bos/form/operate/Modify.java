package kd.bos.form.operate;

/**
 * Host platform stand-in: the modify operation.
 */
public class Modify extends EntityOperate {
}
