package kd.bos.db.tx;

import standin.Database;

/**
 * Host platform stand-in: a handle on a transaction. A handle that joined an open transaction
 * marks that one for rollback; the handle that opened it commits or rolls back on close.
 */
public class TXHandle implements AutoCloseable {

    private final Database.Tx owned;
    private final Database.Tx tx;

    TXHandle(Database.Tx owned) {
        this.owned = owned;
        this.tx = owned != null ? owned : Database.current();
    }

    public void markRollback() {
        tx.markRollback();
    }

    @Override
    public void close() {
        if (owned != null) {
            Database.end(owned);
        }
    }
}
