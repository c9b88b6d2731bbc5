/*
 * Decides whether a saved offer may be edited and then switches its page into edit mode.
 * canExecute queries the stored offer and checks, in order, edit permission in its business unit,
 * that its application file is in process, that it is pending application, and its approval bill
 * status, returning the first failure. execute does not rerun these checks; it takes the offer's
 * edit lock, marks the page as editing, drops the cached field switches and refreshes. canExecute
 * should therefore come before execute.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.edit;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferEditMultiLangConstants;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * Switching a saved offer into edit mode.
 */
public class OfferEditBaseInfoService {

    private OfferEditBaseInfoService() {
    }

    private static class Instance {
        private static final OfferEditBaseInfoService INSTANCE = new OfferEditBaseInfoService();
    }

    public static OfferEditBaseInfoService getInstance() {
        return Instance.INSTANCE;
    }

    /** (true, null) when the offer may be edited, else (false, the first reason found). */
    public Pair<Boolean, String> canExecute(DynamicObject offer) {
        // Queried by primary key, so the checks use stored values rather than unsaved edits on the
        // page.
        DynamicObject stored = OfferServiceHelper.getInstance().queryOne(offer.getPkValue());
        DynamicObject busUnit = stored.getDynamicObject("busunit");
        // Without a business unit the permission is checked in the request's current organisation.
        long orgId = busUnit == null ? TSCRequestContext.getOrgId() : busUnit.getLong("id");
        if (!OfferPermService.getInstance().verifyHasPerm("bar_edit", "tso_somk_offerbase", orgId)) {
            return Pair.of(Boolean.FALSE, OfferEditMultiLangConstants.noPermError());
        }
        if (!OfferUtils.checkAppFileInProcess(stored.getDynamicObject("appfile"))) {
            return Pair.of(Boolean.FALSE, OfferEditMultiLangConstants.appFileNotInProcessError());
        }
        // Permission is checked first, so a user without rights sees that error whatever the
        // offer's state.
        if (OfferStatusUtil.getOfferStatus(stored) != OfferStatus.PRE_APPLY) {
            return Pair.of(Boolean.FALSE, OfferEditMultiLangConstants.offerStatusIsNotPreApplyError());
        }
        String billStatus = stored.getString("billstatus");
        // A bill in approval blocks editing until it is finished.
        if (HRStringUtils.equals(OfferAuditStatus.SUBMITTED.getCode(), billStatus)) {
            return Pair.of(Boolean.FALSE, OfferEditMultiLangConstants.hasProcessBillError(stored.getString("offerauditno")));
        }
        // Empty, temporary and waiting-to-resubmit bill statuses pass; any other code, such as
        // abandoned, blocks editing, although OfferDeleteHelper.verifyStatus still lets such an
        // offer be deleted.
        if (!HRStringUtils.isEmpty(billStatus) && !HRStringUtils.equals(OfferAuditStatus.TEMPORARY.getCode(), billStatus)
                && !HRStringUtils.equals(OfferAuditStatus.WAIT_RESUBMIT.getCode(), billStatus)) {
            return Pair.of(Boolean.FALSE, OfferEditMultiLangConstants.statusErrorForBill());
        }
        // On success the reason is null, so callers should read it only after a false.
        return Pair.of(Boolean.TRUE, null);
    }

    /** Takes the offer's edit lock, then opens the page for editing with fresh field switches. */
    public void execute(IFormView view) {
        // The lock is keyed by the id of the entity shown on the page.
        long offerId = view.getModel().getDataEntity().getLong("id");
        StringBuilder message = new StringBuilder();
        // On failure requireMutex fills message with the reason, and the page stays in its current
        // mode.
        if (!OfferEditMutexHelper.requireMutex(offerId, message)) {
            view.showTipNotification(message.toString());
            return;
        }
        // Set before refresh, so the refresh runs with the page already in EDIT.
        view.getFormShowParameter().setStatus(OperationStatus.EDIT);
        // Dropping the cached entry makes the refresh work without the switches stored for the
        // previous mode.
        view.getPageCache().remove("fieldSwitchCacheKey");
        view.invokeOperation("refresh");
    }
}
