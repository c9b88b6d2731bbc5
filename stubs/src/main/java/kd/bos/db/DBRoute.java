package kd.bos.db;

/**
 * Host platform stand-in: the name of a database route. The stand-in has one database for all routes.
 */
public class DBRoute {

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public String getRouteKey() {
        return routeKey;
    }
}
