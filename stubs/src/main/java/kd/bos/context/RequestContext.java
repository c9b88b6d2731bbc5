package kd.bos.context;

/**
 * Host platform stand-in: the current user and organisation of a request. The start and the tests
 * set them; the default is the administrator of the root organisation.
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

    public String getUserName() {
        return userName;
    }

    public long getOrgId() {
        return orgId;
    }
}
