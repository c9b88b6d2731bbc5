/*
 * Second check of the offer submit dialog. It takes the first selected offer's key, reloads that
 * offer and checks in turn that it is not deleted, that its status and approval bill still allow
 * submitting, and that submitting still needs approval. A failure cancels the operation and goes
 * to handleverifyresultAllfail as an all-failed result. A new offer (key 0) and a copy page pass
 * without checks.
 */
package kd.tsc.tso.business.domain.moka.offer.validator;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.approve.OfferApproveService;
import kd.tsc.tso.business.domain.offer.service.btnservice.copy.OfferCopyService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSubmitMultiLangConstants;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;

/**
 * Re-checks the offer before the submit dialog confirms: it still exists, may still be submitted, and approval is
 * still required.
 */
public class OfferBaseSubmitSecondValidator extends AbstractSecondValidator {

    @Override
    public void doValidator(IFormView formView, BeforeDoOperationEventArgs clickEvent) {
        List<Long> offerIds = getSelectedOfferIdList(formView);
        // A copy page is opened with its source offer's key; like a new offer, it has no stored offer to re-check.
        if (offerIds.isEmpty() || offerIds.get(0) == 0L || OfferCopyService.getInstance().isViewFromCopy(formView.getParentView())) {
            return;
        }
        // The checks run on the stored offer, not on the page's values. A missing record cancels
        // at once with a tip instead of going through the failure list.
        DynamicObject offer = OfferServiceHelper.getInstance().getOfferById(offerIds.get(0));
        if (offer == null) {
            clickEvent.setCancel(true);
            formView.showTipNotification(OfferSubmitMultiLangConstants.OfferDataNotExistError());
            return;
        }
        // The checks form one if/else chain, so at most one failure is recorded. For example, a
        // deleted offer is not also reported for its status.
        OfferVerifyResult result = new OfferVerifyResult();
        if (offer.getBoolean("isdelete")) {
            result.recordFailInfoForBase(offer, OfferErrorEnum.SUBMIT_ERR_009, OfferSubmitMultiLangConstants.OfferDataNotExistError());
        } else if (OfferStatusUtil.getOfferStatus(offer) != OfferStatus.PRE_APPLY || !isBillOpen(offer.getString("billstatus"))) {
            result.recordFailInfoForBase(offer, OfferErrorEnum.SUBMIT_ERR_003, OfferSubmitMultiLangConstants.checkOfferStatus());
        } else if (!OfferApproveService.Singleton.INSTANCE.getInstance().isNeedApprove()) {
            result.recordFailInfoForBase(offer, OfferErrorEnum.SUBMIT_ERR_005, OfferSubmitMultiLangConstants.noApproveTip());
        }
        if (!result.getFailInfos().isEmpty()) {
            clickEvent.setCancel(true);
            // One offer was checked and none passed, so setResultType(0, 1) gives ALL_FAIL.
            result.setResultType(0, 1);
            handleverifyresultAllfail(result, formView);
        }
    }

    /** No approval bill yet, or one that is a draft or sent back. */
    private boolean isBillOpen(String billStatus) {
        return HRStringUtils.isEmpty(billStatus) || OfferAuditStatus.TEMPORARY.getCode().equals(billStatus)
                || OfferAuditStatus.WAIT_RESUBMIT.getCode().equals(billStatus);
    }

    @Override
    public void initInstance() {
        // Registers a fresh instance under this class's name, so the factory's later lookups by
        // name find it.
        super.initInstance(getClass().getName(), new OfferBaseSubmitSecondValidator());
    }
}
