package kd.hr.hbp.common.util;

import kd.bos.db.DBRoute;
import standin.Database;

/**
 * Host platform stand-in: direct SQL on the stand-in's database, in the open transaction if any.
 */
public class HRDBUtil {

    public static int update(DBRoute route, String sql, Object[] params) {
        return Database.update(sql, params);
    }
}
