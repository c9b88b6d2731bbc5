package kd.tsc.tsrbd.business.domain.perm.offerapprove;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * Replacement of the sibling application's permission check of the offer approval page (not to be had
 * here): the current user's view permission on the entities that page shows, from the stand-in's grants.
 */
public class OfferApproveCheckPerm {

    private static final String APP_ID = "tsrsc";

    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    private static final String[] ENTITIES = {"tso_somk_offerbill", "tso_somk_offerbase"};

    /** Puts "perm_" + entity = "true" / "false" into the page cache of the view. */
    public void setPermCache(IFormView view) {
        long userId = RequestContext.get().getCurrUserId();
        for (String entity : ENTITIES) {
            boolean allowed = PermissionServiceHelper.checkPermission(userId, APP_ID, entity, VIEW_PERM_ITEM);
            view.getPageCache().put("perm_" + entity, String.valueOf(allowed));
        }
    }
}
