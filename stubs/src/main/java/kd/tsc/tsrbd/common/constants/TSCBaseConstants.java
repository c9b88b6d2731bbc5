package kd.tsc.tsrbd.common.constants;

import kd.bos.db.DBRoute;

/**
 * Replacement of the sibling application's constants: the database route of the recruiting tables.
 */
public class TSCBaseConstants {

    public static final DBRoute DB_ROUTE_TSC = new DBRoute("tsc");
}
