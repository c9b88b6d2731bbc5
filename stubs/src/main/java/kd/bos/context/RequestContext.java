package kd.bos.context;

import kd.bos.dataentity.entity.DynamicObject;
import standin.Orm;

/**
 * Host platform stand-in: the current user and organisation of a request. The start and the tests
 * set them; the default is user 1 of the root organisation, named as its {@code bos_user} row says.
 */
public class RequestContext {

    private static RequestContext current = new RequestContext(1L, "administrator", 100000L);

    private final long userId;
    private final String userName;
    private final long orgId;

    public RequestContext(long userId, String userName, long orgId) {
        this.userId = userId;
        this.userName = userName;
        this.orgId = orgId;
    }

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public long getCurrUserId() {
        return userId;
    }

    /** The name of the current user's {@code bos_user} row; the given name when there is none. */
    public String getUserName() {
        DynamicObject user = Orm.loadById("bos_user", userId);
        return user == null || user.getString("name") == null ? userName : user.getString("name");
    }

    public long getOrgId() {
        return orgId;
    }
}
