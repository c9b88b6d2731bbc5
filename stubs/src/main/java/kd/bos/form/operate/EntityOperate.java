package kd.bos.form.operate;

/**
 * Host platform stand-in: an operation on the form's entity (save, delete, ...).
 */
public class EntityOperate extends FormOperate {
}
