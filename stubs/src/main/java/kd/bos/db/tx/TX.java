package kd.bos.db.tx;

import standin.Database;

/**
 * Host platform stand-in: transactions on the stand-in's database.
 */
public class TX {

    /** Joins the open transaction, or opens one. */
    public static TXHandle required() {
        return new TXHandle(Database.begin(false));
    }

    /** Opens a transaction of its own, committed or rolled back apart from any open one. */
    public static TXHandle requiresNew() {
        return new TXHandle(Database.begin(true));
    }
}
