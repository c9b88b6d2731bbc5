package kd.bos.form.operate;

/**
 * Host platform stand-in: an operation of a form.
 */
public class FormOperate extends AbstractOperate {
}
