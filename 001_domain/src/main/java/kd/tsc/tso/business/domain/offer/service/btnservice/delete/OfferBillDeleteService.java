/*
 * Checks and carries out the deletion of a temporary offer approval bill. checkCondition returns
 * "" or the first failure, checking the deleted flag before the status; unlike the letter change
 * bill, no permission is checked here. deleteBill relies on that check having passed: in one
 * transaction it reloads the bill, flags it deleted, abandons its workflow and clears billstatus
 * and offerauditno on the offer found from the bill.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.delete;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDeleteMultiLangConstants;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.util.OfferUtils;

/**
 * Deleting a draft offer approval bill (tso_somk_offerapproveinfo).
 */
public class OfferBillDeleteService {

    private static final Log logger = LogFactory.getLog(OfferBillDeleteService.class);

    private OfferBillDeleteService() {
    }

    private static class Instance {
        private static final OfferBillDeleteService INSTANCE = new OfferBillDeleteService();
    }

    public static OfferBillDeleteService getInstance() {
        return Instance.INSTANCE;
    }

    /** "" when the bill can be deleted, otherwise the reason. */
    public String checkCondition(DynamicObject bill) {
        // A deleted bill reports as deleted whatever its status.
        if (bill.getBoolean("deletestatus")) {
            return OfferDeleteMultiLangConstants.dataHasDelete();
        }
        if (!HRStringUtils.equals(OfferAuditStatus.TEMPORARY.getCode(), bill.getString("billstatus"))) {
            return OfferDeleteMultiLangConstants.billStatusError();
        }
        return "";
    }

    /**
     * Marks the bill deleted, ends its workflow and detaches it from its offer, which stays
     * pending and editable. Rolls back and rethrows on any error.
     */
    public void deleteBill(DynamicObject bill) {
        try (TXHandle tx = TX.required()) {
            try {
                // Reloaded so the update is made on the stored bill, not the caller's copy.
                DynamicObject stored = OfferBillServiceHelper.getInstance().loadSingle(bill.getPkValue());
                stored.set("deletestatus", true);
                OfferUtils.updateModifyInfo(stored);
                OfferBillServiceHelper.getInstance().updateOne(stored);
                WorkflowServiceHelper.abandon(String.valueOf(stored.getPkValue()));
                // When no offer is found from the bill, only the bill itself is changed.
                DynamicObject offer = OfferBillServiceHelper.getInstance().getOfferByBillDt(stored);
                if (offer != null) {
                    // With billstatus empty, OfferDeleteHelper.verifyStatus and
                    // OfferEditBaseInfoService.canExecute both treat the offer as having no bill.
                    offer.set("billstatus", null);
                    offer.set("offerauditno", null);
                    OfferUtils.updateModifyInfo(offer);
                    OfferServiceHelper.getInstance().updateOne(offer);
                }
            } catch (Exception e) {
                // Marked before rethrowing so the whole delete is undone, including the bill's
                // deleted flag.
                tx.markRollback();
                logger.error("【deleteOfferBill】error:", e);
                throw e;
            }
        }
    }
}
