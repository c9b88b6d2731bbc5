/*
 * Checks and submits an approval bill together with its offer. canExecute finds the real offer
 * when the page passes the bill in its place, and takes the bill status from the stored bill when
 * one exists. It then runs the status, permission, application-file and deletion checks in that
 * order and stops at the first failure. mokaSubmitOfferBill draws a bill number if the bill has
 * none, marks the bill, its entries and the offer submitted, and copies the bill number onto the
 * offer. It then records the submit, all in one transaction, and returns false after a rollback.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.submit;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.business.domain.offer.service.oprecord.OfferGenOpRecordService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSubmitMultiLangConstants;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * Submitting or resubmitting an offer approval bill (tso_somk_offerapproveinfo).
 */
public class OfferBillSubmitService {

    private static final Log logger = LogFactory.getLog(OfferBillSubmitService.class);

    private OfferBillSubmitService() {
    }

    private static class Instance {
        private static final OfferBillSubmitService INSTANCE = new OfferBillSubmitService();
    }

    public static OfferBillSubmitService getInstance() {
        return Instance.INSTANCE;
    }

    /** Checks the bill and its offer; only the first failing check is recorded. */
    public OfferVerifyResult canExecute(DynamicObject bill, DynamicObject offer) {
        OfferVerifyResult result = new OfferVerifyResult();
        // with the offer shown inline, the page's "offer" is the bill itself
        if (!OfferUtils.checkHasProperty(offer, "isdelete")) {
            // From here on, the application-file and delete-flag checks read the offer loaded
            // through the bill, not the object the page passed in.
            offer = OfferBillServiceHelper.getInstance().getOfferByBillDt(bill);
        }
        DynamicObject stored = OfferBillServiceHelper.getInstance().queryOne(bill.getPkValue());
        // The stored status wins over the page's, so a bill submitted elsewhere cannot be
        // submitted again from a stale page.
        String billStatus = (stored == null ? bill : stored).getString("billstatus");
        DynamicObject busUnit = bill.getDynamicObject("busunit");
        // A bill without a business unit is checked against the organization of the current
        // request.
        long orgId = busUnit == null ? TSCRequestContext.getOrgId() : busUnit.getLong("id");
        // Only TEMPORARY or WAIT_RESUBMIT bills may be submitted. For example, a SUBMITTED bill
        // fails here with SUBMIT_ERR_008.
        if (!HRStringUtils.equals(OfferAuditStatus.TEMPORARY.getCode(), billStatus)
                && !HRStringUtils.equals(OfferAuditStatus.WAIT_RESUBMIT.getCode(), billStatus)) {
            result.recordFailInfoForBase(bill, OfferErrorEnum.SUBMIT_ERR_008, OfferSubmitMultiLangConstants.statusFailForBill());
        } else if (!OfferPermService.getInstance().verifyHasPerm("bar_submit", "tso_somk_offerbill", orgId)) {
            // The permission message is filled with the localized name of the bill.
            result.recordFailInfoForBase(bill, OfferErrorEnum.SUBMIT_ERR_007, MessageFormat.format(
                    OfferSubmitMultiLangConstants.noSubmitPermError(),
                    ResManager.loadKDString("Offer申请单", "OfferBillSubmitService_0", "tsc-tso-business")));
        } else if (!OfferUtils.checkAppFileInProcess(offer.getDynamicObject("appfile"))) {
            result.recordFailInfoForBase(bill, OfferErrorEnum.SUBMIT_ERR_002, OfferSubmitMultiLangConstants.appFileNotInProcessError());
        } else if (offer.getBoolean("isdelete")) {
            result.recordFailInfoForBase(bill, OfferErrorEnum.SUBMIT_ERR_009, OfferSubmitMultiLangConstants.OfferDataNotExistError());
        } else {
            // The passing id is the bill's id, not the offer's.
            result.setPassIds(new ArrayList<>(Collections.singletonList(bill.getLong("id"))));
            result.setResultType(1, 1);
            return result;
        }
        // Every failing branch falls through to here, giving no pass ids and a result type of (0,
        // 1).
        result.setPassIds(new ArrayList<>());
        result.setResultType(0, 1);
        return result;
    }

    /**
     * Marks the bill, its entries and the offer submitted, saves both and records the submit.
     * needWfAssignPersons tells that the workflow waited for assignees first; the result is the
     * same. False after a rollback.
     */
    public boolean mokaSubmitOfferBill(DynamicObject bill, DynamicObject offer, String operateName, boolean needWfAssignPersons) {
        try (TXHandle tx = TX.required()) {
            try {
                // A number is drawn only when the bill has none, so resubmitting a returned bill
                // keeps its original number.
                if (HRStringUtils.isEmpty(bill.getString("billno"))) {
                    bill.set("billno", CodeRuleServiceHelper.getNumber("tso_somk_offerapproveinfo", bill, null));
                }
                bill.set("enable", "1");
                bill.set("billstatus", OfferAuditStatus.SUBMITTED.getCode());
                // Every entry is marked submitted along with the bill header.
                bill.getDynamicObjectCollection("entryentity")
                        .forEach(entry -> entry.set("offerauditstatus", OfferAuditStatus.SUBMITTED.getCode()));
                OfferUtils.updateModifyInfo(bill);
                OfferBillServiceHelper.getInstance().saveOne(bill);

                offer.set("billstatus", OfferAuditStatus.SUBMITTED.getCode());
                // This must run after the number is drawn above; otherwise a first-time bill would
                // leave the offer with an empty offerauditno.
                offer.set("offerauditno", bill.getString("billno"));
                OfferUtils.updateModifyInfo(offer);
                OfferServiceHelper.getInstance().saveOne(offer);
                OfferGenOpRecordService.getInstance().genSubmitOfferBillOpRecord(offer, operateName);
            } catch (Exception e) {
                // Marking the rollback undoes both saves as well as the record, so the bill and
                // the offer keep their previous statuses together.
                tx.markRollback();
                logger.error("【mokaSubmitOfferBill】error:", e);
                return false;
            }
        }
        return true;
    }
}
