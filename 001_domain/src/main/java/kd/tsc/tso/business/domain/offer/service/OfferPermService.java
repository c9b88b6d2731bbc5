package kd.tsc.tso.business.domain.offer.service;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Function permissions of the current user on the offer entities of the recruiting application.
 */
public class OfferPermService {

    private static final String APP_ID = "tsrsc";

    private OfferPermService() {
    }

    private static class Instance {
        private static final OfferPermService INSTANCE = new OfferPermService();
    }

    public static OfferPermService getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Whether the current user holds the permission item behind the operation or button key on that entity.
     * The stand-in's grants are not kept per organisation, so orgId does not narrow the check.
     */
    public boolean verifyHasPerm(String opKey, String entityNumber, long orgId) {
        return PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), APP_ID, entityNumber, opKey);
    }
}
