/*
 * Runs the checks that must pass before an offer application bill is abandoned. In order, they
 * cover the linked offer being edited elsewhere, abandon permission for the calling form, the bill
 * already being abandoned, and the bill not awaiting resubmission. The first failing check cancels
 * the operation and shows its own tip.
 */
package kd.tsc.tso.business.domain.moka.offer.validator;

import com.google.common.collect.Lists;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.abandon.OfferBillAbandonService;

public class OfferBillAbandonSecondValidator extends AbstractSecondValidator{

    /**
     * One service instance is shared by every validator of this class.
     */
    private static OfferBillAbandonService abandonService=OfferBillAbandonService.getInstance();

    @Override
    public void doValidator(IFormView formView, BeforeDoOperationEventArgs clickEvent) {
        DynamicObject dataEntity = formView.getParentView().getModel().getDataEntity(true);
        // The offer is resolved from the parent view's bill entity. A null offer skips the editing
        // check.
        DynamicObject offer = OfferBillServiceHelper.getInstance().getOfferByBillDt(dataEntity);
        StringBuilder stringBuilder = new StringBuilder(ResManager.loadKDString("Offer申请单正在被编辑，不能被废弃。",
                "OfferBillBtnAbandonPlugin_8", "tsc-tso-formplugin", new Object[0]));
        // isEdit shows the prepared message itself, so this only needs to cancel and return.
        if (isEdit(offer, stringBuilder, formView)) {clickEvent.setCancel(true); return;  }

        // formId comes from the form's custom parameters and decides both the permission check and
        // which denial message is shown.
        String formId = formView.getFormShowParameter().getCustomParam("formId").toString();
        if (!abandonService.verifyHasPerm(formId)) {
            clickEvent.setCancel(true);

            String msg = "";
            if ("tso_changeletterbill".equals(formId)) {
                msg = ResManager.loadKDString("无“Offer Letter有效期”的“废弃”权限，请联系管理员。",
                        "OfferBtnAbandonPlugin_0", "tsc-tso-formplugin", new Object[0]);
            } else {
                msg = ResManager.loadKDString("无“Offer 申请单”的“废弃”权限，请联系管理员。",
                        "OfferBillBtnAbandonPlugin_11", "tsc-tso-formplugin", new Object[0]);
            }
            formView.showTipNotification(msg);
            return;
        }
        // The bill is queried again by the parent model's primary key, and the status checks below
        // use the result.
        DynamicObject offerBillInfo = OfferBillServiceHelper.getInstance().queryOne(formView.getParentView().getModel().getDataEntity(true).getPkValue());
        if (abandonService.isAlrAbandon(offerBillInfo)) {
            clickEvent.setCancel(true);
            formView.showTipNotification(ResManager.loadKDString("Offer申请单已被废弃，请退出并刷新。",
                    "OfferBillBtnAbandonPlugin_2", "tsc-tso-formplugin", new Object[0]));
            return;
        }
        // Last check, so it needs no return after cancelling.
        if (!abandonService.isWaitResubmit(offerBillInfo)) {
            clickEvent.setCancel(true);
            formView.showTipNotification(ResManager.loadKDString("只能对Offer审批状态为待重新提交的Offer申请单进行废弃。",
                    "OfferBillBtnAbandonPlugin_1", "tsc-tso-formplugin", new Object[0]));
        }

    }

    /**
     * Returns true and shows the prepared message when the edit mutex reports the offer id as
     * being edited. It returns false for a null offer or for a null or empty mutex result.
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
        super.initInstance(getClass().getName(),new OfferBillAbandonSecondValidator());
    }
}
