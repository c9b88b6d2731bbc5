/*
 * Runs the checks that must pass before an Offer Letter validity change bill is abandoned. Here
 * the permission check comes first, using the fixed "bar_abandon" operation on
 * tso_changeletterbill for the request's org. It is followed by the editing check on the linked
 * offer, the already-abandoned check and the awaiting-resubmission check. The first failing check
 * cancels the operation and shows its tip.
 */
package kd.tsc.tso.business.domain.moka.offer.validator;

import com.google.common.collect.Lists;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.tsc.tso.business.domain.offer.helper.ChangeLetterBillHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.business.domain.offer.service.btnservice.abandon.OfferBillAbandonService;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class OfferLetterBillAbandonSecondValidator extends AbstractSecondValidator {
    /**
     * One service instance is shared by every validator of this class.
     */
    private static OfferBillAbandonService abandonService = OfferBillAbandonService.getInstance();

    @Override
    public void doValidator(IFormView formView, BeforeDoOperationEventArgs clickEvent) {
        if (!OfferPermService.getInstance().verifyHasPerm("bar_abandon", "tso_changeletterbill", TSCRequestContext.getOrgId())) {
            clickEvent.setCancel(true);
            formView.showTipNotification(ResManager.loadKDString("无“OfferLetter有效期变更申请单”的“废弃”权限，请联系管理员。",
                    "OfferBillBtnAbandonPlugin_4", "tsc-tso-formplugin", new Object[0]));
            return;
        }
        DynamicObject dataEntity = formView.getParentView().getModel().getDataEntity(true);
        // The offer is read directly from the bill's "offer" field rather than looked up through a
        // helper.
        DynamicObject offer = dataEntity.getDynamicObject("offer");
        StringBuilder stringBuilder = new StringBuilder(ResManager.loadKDString("Offer Letter有效期变更申请单正在被编辑，不能被废弃。",
                "OfferBillBtnAbandonPlugin_9", "tsc-tso-formplugin", new Object[0]));
        if (isEdit(offer, stringBuilder, formView)) {clickEvent.setCancel(true); return; }

        // The change bill is queried by the parent model's primary key through
        // ChangeLetterBillHelper, and the status checks use that result.
        DynamicObject changeBillInfo = ChangeLetterBillHelper.getInstance().queryOne(formView.getParentView().getModel().getDataEntity(true).getPkValue());
        if (abandonService.isAlrAbandon(changeBillInfo)) {
            clickEvent.setCancel(true);
            formView.showTipNotification(ResManager.loadKDString("OfferLetter有效期变更申请单已被废弃，请退出并刷新。",
                    "OfferBillBtnAbandonPlugin_6", "tsc-tso-formplugin", new Object[0]));
            return;
        }
        // Last check, so it needs no return after cancelling.
        if (!abandonService.isWaitResubmit(changeBillInfo)) {
            clickEvent.setCancel(true);
            formView.showTipNotification(ResManager.loadKDString("只能对OfferLetter有效期变更审批状态为待重新提交的OfferLetter有效期变更申请单进行废弃。",
                    "OfferBillBtnAbandonPlugin_5", "tsc-tso-formplugin", new Object[0]));
        }

    }

    /**
     * Same rule as the offer-bill validator: true, with the message shown, only when the mutex
     * returns at least one editing record for the offer id.
     */
    private boolean isEdit(DynamicObject offer, StringBuilder stringBuilder, IFormView formView) {
        if (offer != null) {
            long offerId = offer.getLong("id");
            DynamicObject[] editObjs = OfferEditMutexHelper.checkOfferIsEditing(Lists.newArrayList(offerId));
            if (editObjs != null && editObjs.length > 0) {
                formView.showTipNotification(stringBuilder.toString());
                return true;
            }
        }
        return false;
    }

    @Override
    public void initInstance() {
        super.initInstance(getClass().getName(),new OfferLetterBillAbandonSecondValidator());
    }
}
