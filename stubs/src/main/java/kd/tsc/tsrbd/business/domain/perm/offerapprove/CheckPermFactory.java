package kd.tsc.tsrbd.business.domain.perm.offerapprove;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Replacement of the sibling application's factory of page permission checks (not to be had here).
 */
public class CheckPermFactory {

    private static final CheckPermFactory INSTANCE = new CheckPermFactory();

    private final Map<String, Supplier<Object>> checks = new HashMap<>();

    private CheckPermFactory() {
        checks.put("offerapprove", OfferApproveCheckPerm::new);
    }

    public static CheckPermFactory getInstance() {
        return INSTANCE;
    }

    /** A new check of that kind ("offerapprove": OfferApproveCheckPerm). */
    public Object getCheckPerm(String key) {
        Supplier<Object> check = checks.get(key);
        if (check == null) {
            throw new IllegalArgumentException("no permission check " + key);
        }
        return check.get();
    }
}
