/*
 * Validates and saves an offer application bill once its save operation has succeeded. When the
 * embedded offer panel embedofferflex is hidden, the admin org, salary permission and integration
 * checks run on this form. When it is shown, they run on the offer view whose page id is cached
 * under offerInfoPageId. After that, salary is saved, the bill is checked for saving, keywords are
 * collected for bills waiting resubmission, and data is copied between the bill and the offer
 * before both are saved. On success, attachments are saved, field switches are updated, and in
 * edit mode the offer's edit lock is released and the form switches to view.
 */
package kd.tsc.tso.formplugin.web.offer.bill;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferFieldEditSwitchHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferIntegrateService;
import kd.tsc.tso.business.domain.offer.service.OfferKeyWordsChangeService;
import kd.tsc.tso.business.domain.offer.service.OfferSalaryService;
import kd.tsc.tso.business.domain.offer.service.approve.OfferApproveService;
import kd.tsc.tso.business.domain.offer.service.btnservice.save.OfferBillSaveService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSaveMultiLangConstants;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * OfferApprove Form保存按钮插件
 */

public class OfferBillBtnSavePlugin extends AbstractOfferButtonPlugin {

    private OfferBillSaveService saveService=OfferBillSaveService.getInstance();
    /**
     * Its copyDynamicObject copies data between the bill and the offer just before they are saved.
     */
    private final OfferApproveService approveService = OfferApproveService.Singleton.INSTANCE.getInstance();

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Only a Donothing source with the operate key save continues.
        if(!checkIsSaveBtn(afterDoOperationEventArgs)){
            return;
        }

        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A null result counts as success; only a result that reports failure stops here.
        if(operationResult != null && !operationResult.isSuccess()){
            return;
        }
        //offer申请单数据包
        DynamicObject offerApprove = this.getModel().getDataEntity(true);
        // The offer id comes from the page cache key offerid, so Long.valueOf needs it set and
        // numeric. The isdelete check applies only when the entity is tso_somk_offerapproveinfo.
        DynamicObject dynamicObject = OfferServiceHelper.getInstance().loadDynamicObject(new QFilter("id", "=", Long.valueOf(getPageCache().get("offerid"))).toArray());
        if(HRStringUtils.equals(getView().getEntityId(), "tso_somk_offerapproveinfo") && dynamicObject.getBoolean("isdelete")) {
            this.getView().showTipNotification(ResManager.loadKDString("Offer数据不存在，请退出页面，重新创建Offer。", "OfferBillBtnSavePlugin_0", "tsc-tso-formplugin"));
            return;
        }
        // A hidden embedofferflex means the admin org and offer link come from this bill's own
        // data. A visible one means they come from the offer view's data entity.
        if(getControl("embedofferflex").isInvisible()) {
            // 校验行政组织，行政组织必填校验
            if(HRObjectUtils.isEmpty(offerApprove.getDynamicObject("adminorg"))){
                this.getView().showTipNotification(OfferSaveMultiLangConstants.valiedateAdminOrgError());
                return;
            }
            //校验薪酬权限
            DynamicObjectCollection offerEntity = offerApprove.getDynamicObjectCollection("entryentity");
            // The offer id is taken from the first entry row, so entryentity must have at least
            // one row.
            long offerId = offerEntity.get(0).getLong("offer.id");
            // 查询offer
            DynamicObject offer = OfferServiceHelper.getInstance().getOfferById(offerId);
            if ("2".equals(offer.getString("salarytype"))){
                OfferSalaryService offerSalaryService = new OfferSalaryService();
                String errorMessage = offerSalaryService.verifyHasPerm(offer.getLong("id"), "tso_somk_offerapproveinfo");
                if (!HRStringUtils.isEmpty(errorMessage)){
                    this.getView().showErrorNotification(errorMessage);
                    return;
                }
            }
            // 与招聘管理集成校验
            if (!OfferIntegrateService.verifyIntegrate(offerApprove, this.getView())) {
                return;
            }
        } else {
            // 校验行政组织，行政组织必填校验
            String offerPageId = getPageCache().get("offerInfoPageId");
            // The offer view is found by its cached page id. Its data entity is the offer itself,
            // so id and salarytype are read from it directly.
            DynamicObject dataEntity = this.getView().getView(offerPageId).getModel().getDataEntity(true);
            if(!HRStringUtils.isEmpty(offerPageId) && HRObjectUtils.isEmpty(dataEntity.getDynamicObject("adminorg"))){
                this.getView().showTipNotification(OfferSaveMultiLangConstants.valiedateAdminOrgError());
                return;
            }
            if ("2".equals(dataEntity.getString("salarytype"))){
                OfferSalaryService offerSalaryService = new OfferSalaryService();
                String errorMessage = offerSalaryService.verifyHasPerm(dataEntity.getLong("id"), "tso_somk_offerapproveinfo");
                if (!HRStringUtils.isEmpty(errorMessage)){
                    this.getView().showErrorNotification(errorMessage);
                    return;
                }
            }
            // 与招聘管理集成校验
            if (!OfferIntegrateService.verifyIntegrate(dataEntity, this.getView())) {
                return;
            }
        }

        //保存薪酬
        Map<String, Object> resultMap = new OfferSalaryService().saveSalary(this.getView());
        // The cast requires the map to hold a Boolean under success. On failure, the text under
        // message is what the user sees.
        if (!(boolean) resultMap.get("success")) {
            // The returned message is shown as it is.
            this.getView().showTipNotification(String.valueOf(resultMap.get("message")));
            return;
        }

        //校验能否保存offer申请单
        Pair<Boolean, String> pair = saveService.canSaveOfferBill(offerApprove);
        // The left value of the pair decides whether saving may go on; the right value is the
        // message shown when it may not.
        if(!pair.getLeft()){
            this.getView().showTipNotification(pair.getRight());
            return;
        }
        //审批状态为待重新提交的Offer申请单需要更新关键字信息段
        List<String> keyWordList = null;
        OfferAuditStatus auditStatus = OfferStatusUtil.getOfferAuditStatus(offerApprove);
        if (auditStatus == OfferAuditStatus.WAIT_RESUBMIT){
            IFormView view = getOfferInfoView();
            keyWordList = OfferKeyWordsChangeService.getKeyWordNameList(view);
        }

        //构建offer oneDt
        DynamicObject offerBaseDt = getOffer();

        // The copy must happen before saveOfferBill, so the offer passed in already carries the
        // bill's values.
        approveService.copyDynamicObject(this,offerApprove,offerBaseDt);
        //保存功能
        boolean executeFlag = saveService.saveOfferBill(offerApprove,offerBaseDt,keyWordList);
        if(executeFlag){
            //校验成功后清除页面缓存
            getView().getPageCache().remove("changePeadminOrg");
            //提示保存成功
            this.getView().showSuccessNotification(OfferSaveMultiLangConstants.saveOfferSuccess());
            //保存附件
            saveAttachment();
            // 更新字段显隐控制表
            OfferFieldEditSwitchHelper.getInstance().updateFieldSwitch(getView(), getOffer().getLong("id"));
            changeOperateStatus();
        }else{
            this.getView().showErrorNotification(OfferSaveMultiLangConstants.saveOfferFail());
        }
    }

    /**
     * When embedofferflex is visible, the offer is the live data entity of the offer view. When it
     * is hidden, the offer is loaded by the cached offerid.
     */
    private DynamicObject getOffer(){
        DynamicObject offer= null;
        if(!getControl("embedofferflex").isInvisible()) {
            offer = getOffer(null);
        } else {
            offer = getOffer(getPageCache().get("offerid"));
        }
        return offer;
    }

    private DynamicObject getOffer(String offerId) {
        // An empty or null id falls through to the offer view path.
        if (StringUtils.isNotEmpty(offerId)) {
            return OfferServiceHelper.getInstance().loadDynamicObject(new QFilter("id", "=", Long.valueOf(offerId)).toArray());
        }

        //获取Offer页面获取Offer Form，用来获取对应的Offer单
        IFormView offerView = getOfferInfoView();
        return offerView.getModel().getDataEntity(true);
    }


    /**
     * The pk depends on the offer view's form: for tso_somk_offerapproveinfo it is the first entry
     * row's offer id, otherwise it is the view's own id. The temporary attachments in
     * attachmentpanelap, in the view whose page id the offer view caches under offerAttachPageId,
     * are saved to tso_social_offerbase under that pk with this form's app id.
     */
    private void saveAttachment() {
        IFormView offerView = getOfferInfoView();
        //获取offerId
        Long pkId = 0L;
        if("tso_somk_offerapproveinfo".equals(offerView.getFormShowParameter().getFormId())){
            pkId = offerView.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(0).getLong("offer.id");
        }else{
            pkId = offerView.getModel().getDataEntity(true).getLong("id");
        }

        String attachmentPageId =   offerView.getPageCache().get("offerAttachPageId");
        IFormView attachmentView = getView().getView(attachmentPageId);
        AttachmentPanel panel = attachmentView.getControl("attachmentpanelap");
        List<Map<String, Object>> attachmentData = panel.getAttachmentData();
        Map<String, Object> attachmentDataMap = new HashMap<>(16);
        attachmentDataMap.put("attachmentpanelap", attachmentData);
        AttachmentServiceHelper.saveTempAttachments("tso_social_offerbase", pkId, this.getView().getFormShowParameter().getAppId(), attachmentDataMap);
    }


    private IFormView getOfferInfoView() {
        String offerViewPageId = getPageCache().get("offerInfoPageId");
        // The view is looked up in the current session by the page id cached under
        // offerInfoPageId.
        return SessionManager.getCurrent().getView(offerViewPageId);
    }

    /**
     * 检查是否保存按钮
     */
    private boolean checkIsSaveBtn(AfterDoOperationEventArgs args){
        Object source=args.getSource();
        if(!(source instanceof Donothing)){
            return false;
        }
        Donothing donothing=(Donothing)source;
        return HRStringUtils.equals(donothing.getOperateKey(),"save");
    }

    /**
     * 变更操作状态,在编辑页面点击 保存按钮保存的流程
     * 保存成功释放Offer 编辑锁，转变操作状态，刷新
     */
    private void changeOperateStatus() {
        // Only EDIT status acts here. The offer id comes from the offer view's id value, converted
        // through toString and parseLong, and refresh reloads the form in VIEW status.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        if(status == OperationStatus.EDIT){
            Object offerIdObj = getOfferInfoView().getModel().getValue("id");
            Long offerId = Long.parseLong(offerIdObj.toString());
            //释放offer编辑锁
            OfferEditMutexHelper.releaseMutex(offerId);
            formShowParameter.setStatus(OperationStatus.VIEW);
            getView().invokeOperation("refresh");
        }
    }

}
