package kd.bos.entity.operate;

import kd.bos.form.operate.EntityOperate;

/**
 * Host platform stand-in: an operation that does nothing itself; the plug-ins do the work.
 */
public class Donothing extends EntityOperate {
}
