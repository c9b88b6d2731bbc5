package kd.tsc.tsrbd.business.application.external.auth;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Replacement of the sibling application's data permission service (not to be had here): the stand-in
 * knows no data rules below a permission item, so a user granted the item sees all rows of the entity
 * and any other user none.
 */
public class BizHRCSDataPermissionService {

    /** The filter of the rows the user may see through that permission item; option is not used here. */
    public static QFilter getDataRule(long userId, String appId, String entityNumber, String permItemId, Object option) {
        if (PermissionServiceHelper.checkPermission(userId, appId, entityNumber, permItemId)) {
            return new QFilter("id", "is not null", null);
        }
        return new QFilter("id", "=", 0L);
    }
}
