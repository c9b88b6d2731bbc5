/*
 * Checks and carries out the deletion of a temporary letter validity change bill. checkCondition
 * runs its checks in a fixed order (already deleted, status not temporary, no delete permission in
 * the bill's business unit) and returns the first failure's message, or "" when all pass.
 * deleteBill does not repeat these checks, so it should only follow a "" from checkCondition. It
 * reloads the bill and, in one transaction, flags it deleted, abandons its workflow, flags its
 * linked validity change record deleted and clears the letter approval fields on its offer. The
 * class holds no state beyond its singleton.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.delete;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.ChangeLetterBillHelper;
import kd.tsc.tso.business.domain.offer.helper.ChangeLetterValidHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDeleteMultiLangConstants;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * Deleting a draft letter validity change bill (tso_changeletterbill).
 */
public class LetterChangeBillDeleteService {

    /**
     * Used only on deleteBill's error path.
     */
    private static final Log logger = LogFactory.getLog(LetterChangeBillDeleteService.class);

    private LetterChangeBillDeleteService() {
    }

    /**
     * Holder class: the JVM creates INSTANCE when getInstance first touches this class.
     */
    private static class Instance {
        private static final LetterChangeBillDeleteService INSTANCE = new LetterChangeBillDeleteService();
    }

    public static LetterChangeBillDeleteService getInstance() {
        return Instance.INSTANCE;
    }

    /** "" when the bill can be deleted, otherwise the reason. */
    public String checkCondition(DynamicObject changeBill) {
        // A deleted bill is reported as missing before its status or permission is looked at.
        if (changeBill.getBoolean("deletestatus")) {
            return OfferDeleteMultiLangConstants.noLetterChangeBill();
        }
        if (!HRStringUtils.equals(OfferAuditStatus.TEMPORARY.getCode(), changeBill.getString("billstatus"))) {
            return OfferDeleteMultiLangConstants.letterChangeBillStatusError();
        }
        DynamicObject busUnit = changeBill.getDynamicObject("busunit");
        // Without a business unit on the bill, permission is checked in the request's current
        // organisation.
        long orgId = busUnit == null ? TSCRequestContext.getOrgId() : busUnit.getLong("id");
        if (!OfferPermService.getInstance().verifyHasPerm("bar_delete", "tso_changeletterbill", orgId)) {
            return OfferDeleteMultiLangConstants.noLetterChangeBillPermError();
        }
        // The empty string, not null, signals that every check passed.
        return "";
    }

    /**
     * Marks the bill and its validity change record deleted, ends its workflow and clears the
     * change bill from the offer. Rolls back and rethrows on any error.
     */
    public void deleteBill(DynamicObject changeBill) {
        // All updates below run in one transaction, so the bill, the validity record and the offer
        // change together or not at all.
        try (TXHandle tx = TX.required()) {
            try {
                // Reloaded by primary key, so the flags are set on the stored state rather than on
                // the caller's copy.
                DynamicObject stored = ChangeLetterBillHelper.getInstance().loadSingle(changeBill.getPkValue());
                stored.set("deletestatus", true);
                OfferUtils.updateModifyInfo(stored);
                ChangeLetterBillHelper.getInstance().updateOne(stored);
                // The workflow is addressed by the bill's primary key as a string.
                WorkflowServiceHelper.abandon(String.valueOf(stored.getPkValue()));

                DynamicObject validRecord = stored.getDynamicObject("changelettervalid");
                if (validRecord != null) {
                    // The validity record is fetched by the reference's key; it is flagged through
                    // "isdelete", not the bill's "deletestatus".
                    DynamicObject record = ChangeLetterValidHelper.getInstance().queryOne(validRecord.getPkValue());
                    record.set("isdelete", true);
                    OfferUtils.updateModifyInfo(record);
                    ChangeLetterValidHelper.getInstance().updateOne(record);
                }

                DynamicObject offerRef = stored.getDynamicObject("offer");
                if (offerRef != null) {
                    DynamicObject offer = OfferServiceHelper.getInstance().queryOne(offerRef.getPkValue());
                    // Clearing both letter approval fields detaches the offer from this bill.
                    offer.set("letterauditstatus", null);
                    offer.set("letterauditno", null);
                    OfferUtils.updateModifyInfo(offer);
                    OfferServiceHelper.getInstance().updateOne(offer);
                }
            } catch (Exception e) {
                // Marked before rethrowing, so closing the handle rolls back every update made so
                // far instead of committing.
                tx.markRollback();
                logger.error("【deleteLetterChangeBill】error:", e);
                throw e;
            }
        }
    }
}
