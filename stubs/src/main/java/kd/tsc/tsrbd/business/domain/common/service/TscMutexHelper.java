package kd.tsc.tsrbd.business.domain.common.service;

import kd.bos.form.operate.MutexHelper;

/**
 * Replacement of the sibling application's edit locks (not to be had here): the locks are the host
 * stand-in's, one per entity and record, held in memory.
 */
public class TscMutexHelper {

    /** Releases the lock on the record; the operation that took it does not matter here. */
    public static void releaseMutex(String entityNumber, Long dataId, String operationKey) {
        MutexHelper.release(entityNumber, dataId);
    }
}
