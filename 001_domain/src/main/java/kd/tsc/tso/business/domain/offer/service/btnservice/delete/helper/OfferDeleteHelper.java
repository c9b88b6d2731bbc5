/*
 * Supports deleting offers: it loads offers by id, decides for each whether its status allows
 * deletion, and flags offers deleted with the current user and time. Flags are set in memory only;
 * saving them is left to the caller.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.delete.helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

/**
 * Loads and checks the offers to delete, and flags them deleted.
 */
public class OfferDeleteHelper {

    private static final OfferDeleteHelper INSTANCE = new OfferDeleteHelper();

    private OfferDeleteHelper() {
    }

    public static OfferDeleteHelper getInstance() {
        return INSTANCE;
    }

    public List<DynamicObject> getOfferByIdList(List<Long> offerIds) {
        // Wrapped in an ArrayList so the result is modifiable; Arrays.asList alone gives a
        // fixed-size list.
        return new ArrayList<>(Arrays.asList(OfferServiceHelper.getInstance()
                .loadDynamicObjectArray(new QFilter("id", "in", offerIds).toArray())));
    }

    /** Whether the offer may be deleted: pending application, with no approval or an abandoned or temporary one. */
    public boolean verifyStatus(DynamicObject offer) {
        String billStatus = offer.getString("billstatus");
        // A pending offer with no bill, or a temporary or abandoned one, passes; a pending offer
        // whose bill is submitted fails, and so does any offer not pending, whatever its bill.
        return OfferStatus.PRE_APPLY.getCode() == offer.getLong("status.id")
                && (billStatus == null || billStatus.isEmpty()
                || OfferAuditStatus.ALR_ABANDON.getCode().equals(billStatus)
                || OfferAuditStatus.TEMPORARY.getCode().equals(billStatus));
    }

    /** Flags the offers deleted, in memory. */
    public void updateOfferForDelete(List<DynamicObject> offers) {
        for (DynamicObject offer : offers) {
            // Only the in-memory objects change; nothing is saved here.
            offer.set("isdelete", DeleteEnum.DELETE.getCode());
            offer.set("modifier", RequestContext.get().getCurrUserId());
            offer.set("modifytime", new Date());
        }
    }
}
