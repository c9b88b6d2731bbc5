package kd.bos.form.operate;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;

/**
 * Host platform stand-in: edit locks, one per entity and record, held by a user (in memory).
 */
public class MutexHelper {

    private static final Map<String, Long> LOCKS = new HashMap<>();

    /** Takes the lock for the current user; false when another user holds it. */
    public static boolean require(String entity, Object pk, String operationKey) {
        long user = RequestContext.get().getCurrUserId();
        Long holder = LOCKS.putIfAbsent(entity + "/" + pk, user);
        return holder == null || holder == user;
    }

    public static void release(String entity, Object pk) {
        LOCKS.remove(entity + "/" + pk);
    }

    /** The id of the user holding the lock on that record, or null when it is free. */
    public static Long getHolder(String entity, Object pk) {
        return LOCKS.get(entity + "/" + pk);
    }

    /** Releases the lock on the record that view shows. */
    public static void release(IFormView view) {
        release(view.getEntityId(), view.getModel().getDataEntity().getPkValue());
    }
}
