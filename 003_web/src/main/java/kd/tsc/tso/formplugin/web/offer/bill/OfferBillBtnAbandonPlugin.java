/*
 * Handles the abandon button for an offer application bill and for an offer letter validity change
 * bill. After the abandon operation succeeds, afterDoOperation picks a validator by form id. The
 * validator checks the edit lock, permission, stored bill state and, for offer bills, salary
 * permission, and if all pass opens the tso_abandonreason dialog. When that dialog closes,
 * closedCallBack writes the abandoned status and reason in one transaction and cancels the
 * workflow. The offerId field is set during validation and carried through these calls, so the
 * offer's edit lock can be released after a failed check, a failed update or the dialog closing.
 */
package kd.tsc.tso.formplugin.web.offer.bill;

import com.google.common.collect.Lists;

import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.Donothing;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.ChangeLetterBillHelper;
import kd.tsc.tso.business.domain.offer.helper.ChangeLetterValidHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.business.domain.offer.service.OfferSalaryService;
import kd.tsc.tso.business.domain.offer.service.btnservice.abandon.OfferBillAbandonService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferAbandonMultiLangConstants;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * @Description:offer申请单废弃插件
 */
public class OfferBillBtnAbandonPlugin extends AbstractOfferButtonPlugin {

        /**
         * Shared by all instances of the plugin. It runs the abandoned and waiting-for-resubmit
         * checks, builds the reason dialog parameter and cancels the offer bill workflow.
         */
        private static OfferBillAbandonService abandonService=OfferBillAbandonService.getInstance();

    /**
     * Set by isEdit when the bill has an offer, and for a change bill before its permission check.
     * It is read later to release the edit lock, both on a failed check and after the reason dialog
     * closes. It stays 0 if neither saw an offer.
     */
    private long offerId;

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source=args.getSource();
        if(!(source instanceof Donothing)){
            return;
        }
        Donothing donothing=(Donothing)source;
        if (!HRStringUtils.equals(donothing.getOperateKey(),"abandon")){
            return;
        }
    }

    /**
     * 废弃操作成功后进行校验，校验不通过时释放编辑锁
     * @param args
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey=args.getOperateKey();
        // The checks run only after the platform operation has succeeded. Each validator returns
        // true when it stopped and showed a notification, and false once it has opened the reason
        // dialog.
        if ("abandon".equals(operateKey) && args.getOperationResult().isSuccess()){
            boolean error=false;
            String formId =getView().getFormShowParameter().getFormId();
            // Both tso_somk_offerapproveinfo and tso_offerbillinfo take the offer bill path. Any
            // other form id leaves error false, so nothing is released.
            switch (formId){
                case "tso_somk_offerapproveinfo":
                case "tso_offerbillinfo":
                    error=offerBillAbandonValidator();break;
                case "tso_changeletterbill":  error=offerChangeBillAbandonValidator();break;
                default:;
            }
            // On a stop, the lock is released for whatever offerId holds at this point. If no
            // validator set it in this call, that is its earlier value, or 0.
            if(error){
                OfferEditMutexHelper.releaseMutex(offerId);
            }
        }


    }

    /**
     * @Description: 校验Offer letter变更申请单能否废弃
     */
    private boolean offerChangeBillAbandonValidator() {
        // Here the permission check runs before isEdit, so offerId is set for this bill's offer
        // first, for the release when it fails.
        offerId = getModel().getDataEntity(true).getLong("offer.id");
        // The permission is checked on tso_changeletterbill in the org that TSCRequestContext
        // reports.
        if (!OfferPermService.getInstance().verifyHasPerm("bar_abandon", "tso_changeletterbill", TSCRequestContext.getOrgId())) {
            getView().showTipNotification(ResManager.loadKDString("无“OfferLetter有效期变更申请单”的“废弃”权限，请联系管理员。", "OfferBillBtnAbandonPlugin_12", "tsc-tso-formplugin"));
            return true;
        }
        DynamicObject dataEntity=getModel().getDataEntity(true);
        DynamicObject offer =dataEntity.getDynamicObject("offer");
        // The message is built in advance and passed in, but it is shown only if isEdit finds the
        // offer locked.
        StringBuilder stringBuilder = new StringBuilder(ResManager.loadKDString("Offer Letter有效期变更申请单正在被编辑，不能被废弃。", "OfferBillBtnAbandonPlugin_9", "tsc-tso-formplugin"));
        if (isEdit(offer, stringBuilder)) {
            return true;
        }
        // Reloads the change bill by its primary key, so the two state checks below look at the
        // loaded record rather than the form's data entity.
        DynamicObject changeBillInfo = ChangeLetterBillHelper.getInstance().queryOne(getModel().getDataEntity(true).getPkValue());
        // Order matters: a bill that is already abandoned gets its own message before the general
        // rule that only bills waiting for resubmission may be abandoned.
        if(abandonService.isAlrAbandon(changeBillInfo)){
            getView().showTipNotification(ResManager.loadKDString("OfferLetter有效期变更申请单已被废弃，请退出并刷新。","OfferBillBtnAbandonPlugin_6","tsc-tso-formplugin"));
            return true;
        }else if(!abandonService.isWaitResubmit(changeBillInfo)){
            getView().showTipNotification(ResManager.loadKDString("只能对OfferLetter有效期变更审批状态为待重新提交的OfferLetter有效期变更申请单进行废弃。","OfferBillBtnAbandonPlugin_5","tsc-tso-formplugin"));
            return true;
        }
        String title =ResManager.loadKDString("废弃Offer Letter有效期变更申请单","OfferBillBtnAbandonPlugin_7","tsc-tso-formplugin");
        String confirmTipMultiLang = OfferAbandonMultiLangConstants.abandonChangeBillConfirmBox();
        // The dialog is opened with this plugin as its callback owner. The two custom params tell
        // the dialog which second validator class to use and which kind of bill it is working on.
        FormShowParameter formShowParameter = abandonService.showAbandonForm("tso_abandonreason",title,confirmTipMultiLang,this);
        formShowParameter.setCustomParam("secondValidatorClass","kd.tsc.tso.business.domain.moka.offer.validator.OfferLetterBillAbandonSecondValidator");
        formShowParameter.setCustomParam("formId", "tso_changeletterbill");
        getView().showForm(formShowParameter);
        // Returning false leaves the lock held. It is released later, in closedCallBack.
        return false;
    }

    /**
     * 校验OFFER单是否正在编辑
     * @param offer
     * @param stringBuilder
     * @return true:正在编辑 false:未编辑
     */
    private boolean isEdit(DynamicObject offer, StringBuilder stringBuilder) {
        // A null offer counts as not being edited and leaves offerId unchanged. Otherwise offerId
        // is set before the lock lookup, so the caller's later release targets this offer. A
        // non-empty result from checkOfferIsEditing means the offer is locked, and the given
        // message is shown.
        if (offer != null) {
            offerId = offer.getLong("id");
            DynamicObject[] editObjs = OfferEditMutexHelper.checkOfferIsEditing(Lists.newArrayList(offerId));
            if (editObjs != null && editObjs.length > 0) {
                getView().showTipNotification(stringBuilder.toString());
                return true;
            }
        }
        return false;
    }
    /**
     * @Description: 校验该Offer申请单能否废弃，能的话打开废弃原因录入操作
     */
    private boolean offerBillAbandonValidator(){
        DynamicObject dataEntity=getModel().getDataEntity(true);
        // The offer is resolved from the bill data. Unlike the change bill path, isEdit runs here
        // before the permission check, and that is what sets offerId.
        DynamicObject offer = OfferBillServiceHelper.getInstance().getOfferByBillDt(dataEntity);
        StringBuilder stringBuilder = new StringBuilder(ResManager.loadKDString("Offer申请单正在被编辑，不能被废弃。", "OfferBillBtnAbandonPlugin_8", "tsc-tso-formplugin"));
        if (isEdit(offer, stringBuilder)) {
            return true;
        }

        // The permission is checked on tso_somk_offerbill, whichever of the two offer bill form
        // ids is open.
        if(!OfferPermService.getInstance().verifyHasPerm("bar_abandon", "tso_somk_offerbill", TSCRequestContext.getOrgId())) {
            getView().showTipNotification(ResManager.loadKDString("无“Offer申请单”的“废弃”权限，请联系管理员。","OfferBillBtnAbandonPlugin_0","tsc-tso-formplugin"));
            return true;
        }
        DynamicObject offerBillInfo = OfferBillServiceHelper.getInstance().queryOne(getModel().getDataEntity(true).getPkValue());
        if(abandonService.isAlrAbandon(offerBillInfo)){
            getView().showTipNotification(ResManager.loadKDString("Offer申请单已被废弃，请退出并刷新。","OfferBillBtnAbandonPlugin_2","tsc-tso-formplugin"));
            return true;
        }else if(!abandonService.isWaitResubmit(offerBillInfo)){
            getView().showTipNotification(ResManager.loadKDString("只能对Offer审批状态为待重新提交的Offer申请单进行废弃。","OfferBillBtnAbandonPlugin_1","tsc-tso-formplugin"));
            return true;
        }
        //校验薪酬权限
        if ("2".equals(offer.getString("salarytype"))){
            OfferSalaryService offerSalaryService = new OfferSalaryService();
            String errorMessage = offerSalaryService.verifyHasPerm(offer.getLong("id"),"tso_somk_offerapproveinfo");
            if (!HRStringUtils.isEmpty(errorMessage)){
                this.getView().showErrorNotification(errorMessage);
                return true;
            }
        }
        String title =ResManager.loadKDString("废弃Offer申请单","OfferBillBtnAbandonPlugin_3","tsc-tso-formplugin");
        String confirmTipMultiLang = OfferAbandonMultiLangConstants.abandonBillConfirmBox();
        FormShowParameter formShowParameter = abandonService.showAbandonForm("tso_abandonreason",title,confirmTipMultiLang,this);
        formShowParameter.setCustomParam("secondValidatorClass","kd.tsc.tso.business.domain.moka.offer.validator.OfferBillAbandonSecondValidator");
        // The formId param is tso_somk_offerapproveinfo for both offer bill form ids.
        formShowParameter.setCustomParam("formId","tso_somk_offerapproveinfo");
        getView().showForm(formShowParameter);
        return false;
    }

    /**
     * @Description:打开废弃原因弹窗后的回调
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        String actionId = event.getActionId();
        if (HRStringUtils.equals(actionId, "tso_abandonreason")) {
            // Null return data means the dialog closed without a reason. Nothing is written in
            // that case, but the lock is still released below.
            Optional.ofNullable(event.getReturnData()).ifPresent(abandonDesc -> {
                // The writes of both update methods run under one transaction handle. On any
                // exception the transaction is marked for rollback, the lock is released, and a
                // KDBizException is thrown in place of the original exception.
                try (TXHandle tx = TX.required()) {
                    try {
                        String formId = getView().getFormShowParameter().getFormId();
                        DynamicObject dataEntity = getModel().getDataEntity(true);
                        switch (formId){
                            case "tso_somk_offerapproveinfo":
                            case "tso_offerbillinfo":
                                updateOfferBill(abandonDesc, dataEntity);break;
                            case "tso_changeletterbill":
                                updateOfferLetterChangeBill(abandonDesc, dataEntity);break;
                            default:
                        }
                        // The form is refreshed so it shows the abandoned state that was just
                        // saved.
                        getView().invokeOperation("refresh");
                        getView().showSuccessNotification(ResManager.loadKDString("废弃成功", "OfferBillBtnAbandonPlugin_10", "tsc-tso-formplugin"));
                    } catch (Exception ex) {
                        tx.markRollback();
                        OfferEditMutexHelper.releaseMutex(offerId);
                        throw new KDBizException("abandon offer bill fail.");
                    }
                }
            });
            // Skipped if the lambda threw; its catch has released the edit lock then.
            OfferEditMutexHelper.releaseMutex(offerId);
        }
    }

    /**
     * @Description:修改Offer letter变更申请单审批状态，并取消工作流
     */
    private void updateOfferLetterChangeBill(Object abandonDesc, DynamicObject dataEntity) {
        // The change bill is saved with its abandoned status and reason before its workflow is
        // cancelled. Then the offer's letterauditstatus and the linked validity change record are
        // updated, all inside the caller's transaction.
        dataEntity.set("billstatus", OfferAuditStatus.ALR_ABANDON.getCode());
        dataEntity.set("offerabandondesc", abandonDesc);
        ChangeLetterBillHelper.getInstance().updateOne(dataEntity);
        //取消工作流
        ChangeLetterBillHelper.getInstance().cancelWorkFlow(new DynamicObject[]{dataEntity});
        //修改offer主表letterauditstatus字段值
        Long offerId = dataEntity.getLong("offer.id");
        DynamicObject offerInfo = OfferServiceHelper.getInstance().queryOne(offerId);
        offerInfo.set("letterauditstatus", OfferAuditStatus.ALR_ABANDON.getCode());
        OfferServiceHelper.getInstance().updateOne(offerInfo);
        //更改关联的有效期变更记录状态
        Long letterValidId = dataEntity.getLong("changelettervalid.id");
        DynamicObject letterValidObj =ChangeLetterValidHelper.getInstance().queryOne(letterValidId);
        letterValidObj.set("lettervalidstatus", "E");
        ChangeLetterValidHelper.getInstance().updateOne(letterValidObj);
    }

    /**
     * @Description:修改Offer申请单审批状态，并取消工作流
     */
    private void updateOfferBill(Object abandonDesc, DynamicObject dataEntity) {
        // The header and every row of entryentity are marked abandoned, and a single updateOne
        // saves them all. The workflow is cancelled only after that save.
        dataEntity.set("billstatus", OfferAuditStatus.ALR_ABANDON.getCode());
        dataEntity.set("offerabandondesc", abandonDesc);
        //更改offer申请单审批状态
        DynamicObjectCollection entryEntity =dataEntity.getDynamicObjectCollection("entryentity");
        entryEntity.stream().forEach(entry->entry.set("offerauditstatus", OfferAuditStatus.ALR_ABANDON.getCode()));
        OfferBillServiceHelper.getInstance().updateOne(dataEntity);
        abandonService.cancelWorkFlow(new DynamicObject[]{dataEntity});
        //修改offer主表
        DynamicObject offerByBillDt = OfferBillServiceHelper.getInstance().getOfferByBillDt(dataEntity);
        offerByBillDt.set("billstatus", OfferAuditStatus.ALR_ABANDON.getCode());
        offerByBillDt.set("status", OfferStatus.PRE_APPLY.getCode());
        OfferServiceHelper.getInstance().updateOne(offerByBillDt);
    }

}
