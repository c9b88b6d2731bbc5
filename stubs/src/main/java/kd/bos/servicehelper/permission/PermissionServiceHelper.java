package kd.bos.servicehelper.permission;

import kd.bos.orm.query.QFilter;
import standin.Orm;

/**
 * Host platform stand-in: function permissions, from the rows of {@code perm_grant} (user, appid,
 * entity, permitem) and {@code perm_superuser} (user). A super user has every permission; any
 * other user only what is granted.
 */
public class PermissionServiceHelper {

    public static boolean checkPermission(long userId, String appId, String entity, String permItemId) {
        return isSuperUser(userId) || Orm.count("perm_grant", new QFilter[]{new QFilter("user", "=", userId),
                new QFilter("appid", "=", appId), new QFilter("entity", "=", entity),
                new QFilter("permitem", "=", permItemId)}) > 0;
    }

    public static boolean isSuperUser(long userId) {
        return Orm.count("perm_superuser", new QFilter[]{new QFilter("user", "=", userId)}) > 0;
    }
}
