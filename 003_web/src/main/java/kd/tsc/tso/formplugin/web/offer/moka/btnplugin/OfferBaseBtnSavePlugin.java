/*
 * Guards and carries out the save of an offer form. Before the save operation runs, it cancels the
 * save in these cases: the stored offer was deleted; the user lacks salary permission for salary
 * type "2"; or, for a new offer, the candidate file is missing, deleted or already has an active
 * offer or onboarding status. After the operation succeeds, it checks canSaveOffer and saves
 * salary first. It then saves the offer, either as a copy or directly, saves attachments and
 * writes the offer links back to the candidate file. On success it updates field switches,
 * releases the edit mutex and switches the form to view mode.
 */
package kd.tsc.tso.formplugin.web.offer.moka.btnplugin;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.CloneUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferFieldEditSwitchHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferAttachmentService;
import kd.tsc.tso.business.domain.offer.service.OfferSalaryService;
import kd.tsc.tso.business.domain.offer.service.btnservice.copy.OfferCopyService;
import kd.tsc.tso.business.domain.offer.service.btnservice.save.OfferBaseSaveService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSaveMultiLangConstants;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;
import kd.tsc.tspr.business.domain.mq.producer.ProducerExecution;

import org.apache.commons.lang3.tuple.Pair;

public class OfferBaseBtnSavePlugin extends AbstractOfferButtonPlugin {
    /**
     * One service instance serves both hooks: canSaveOffer, saveOffer, saveOfferForCopy and
     * afterSaveSuccessForCopy all go through it.
     */
    private final OfferBaseSaveService saveService = OfferBaseSaveService.getInstance();

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only a Donothing source with operate key "save" passes checkIsSaveButton; every other
        // operation skips these checks entirely.
        if(!checkIsSaveButton(args)) {
            return;
        }
        boolean isCopyFlag = isViewFromCopy();
        // 校验offer字段是否已被删除，在脏数据情况下
        if(getView().getFormShowParameter().getStatus() != OperationStatus.ADDNEW && getModel().getDataEntity().getLong("id") != 0 && !isCopyFlag) {
            // Reads the persisted record by the model id, because the in-memory model cannot show
            // a deletion made elsewhere.
            DynamicObject offerDy = OfferServiceHelper.getInstance().queryOne(getModel().getDataEntity().getLong("id"));
            if (offerDy.getBoolean("isdelete")) {
                getView().showTipNotification(ResManager.loadKDString("Offer数据不存在，请退出页面，重新创建Offer。", "OfferBaseBtnSavePlugin_0", "tsc-tso-formplugin"));
                args.setCancel(true);
                return;
            }
            // Only salary type "2" triggers the permission check; a non-empty message from
            // verifyHasPerm means the check failed and the save is cancelled.
            if ("2".equals(offerDy.getString("salarytype"))) {
                // 保存之前校验薪酬权限
                String message = new OfferSalaryService().verifyHasPerm(offerDy.getLong("id"), "tso_somk_waitofferbase");
                if (!HRStringUtils.isEmpty(message)) {
                    getView().showErrorNotification(message);
                    args.setCancel(true);
                }
            }
        }
        else if(getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW) {
            Object appfileId = getView().getFormShowParameter().getCustomParam("appfile");
            if(appfileId == null){
                args.setCancel(true);
                return;
            }
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
            // The parameter goes through String.valueOf before Long.parseLong, so both a Long and
            // a numeric string are accepted.
            DynamicObject appfileDy = serviceHelper.queryOne(Long.parseLong(String.valueOf(appfileId)));
            if(HRObjectUtils.isEmpty(appfileDy)) {
                args.setCancel(true);
                return;
            }

            // 候选人已删除，或已存在有效的Offer或入职协同单据时，不允许保存
            if(appfileDy.getBoolean("isdelete")) {
                getView().showTipNotification(ResManager.loadKDString("候选人已删除，请刷新列表选择有效的候选人数据。", "OfferBaseBtnSavePlugin_1", "tsc-tso-formplugin"));
                args.setCancel(true);
                return;
            }

            if(this.validateApplyEmp(appfileDy)){
                args.setCancel(true);
                getView().showTipNotification(ResManager.loadKDString("候选人已存在有效的Offer或入职协同单据。","OfferBaseBtnSavePlugin_3","tsc-tso-formplugin"));
            }
        }
    }

    /**
     * Returns true when the save must be blocked, looking at two linked states of the candidate
     * file in turn.
     */
    private boolean validateApplyEmp(DynamicObject appfileDy){
        long offerStatusId = appfileDy.getLong("offer.status.id");
        // Returns true (block) when a linked offer has a non-zero status other than discarded or
        // application terminated. A zero id means no offer status, so the save is not blocked here.
        if(offerStatusId != 0 && offerStatusId != OfferStatus.ALR_DISCARD.getCode() && offerStatusId != OfferStatus.APPLY_TERM.getCode()){
            return true;
        }
        // Any non-empty onboarding status blocks, whatever its value; for example offer status 0
        // with an empty onboarding status returns false.
        String inductionStatus = appfileDy.getString("inductioninfo.inductionstatus");
        if(!HRStringUtils.isEmpty(inductionStatus)){
            return true;
        }
        return false;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // The actual writes happen here, only after the save operation itself reports success.
        if (HRStringUtils.equals(args.getOperateKey(), "save") && args.getOperationResult().isSuccess()) {
            // The left of the pair decides the save; when it is false its right holds the message
            // to show and nothing is persisted.
            Pair<Boolean, String> pair = saveService.canSaveOffer(getModel().getDataEntity(true), getView());
            if (!pair.getLeft()) {
                getView().showTipNotification(pair.getRight());
                return;
            }
            // 保存薪酬信息
            Map<String, Object> resultMap = new OfferSalaryService().saveSalary(getView());
            // A failed salary save stops here, before the offer, attachments or candidate file are
            // touched.
            if (!(Boolean) resultMap.get("success")) {
                getView().showTipNotification(String.valueOf(resultMap.get("message")));
                return;
            }

            boolean isCopyFlag = isViewFromCopy();
            boolean isAddNewFlag = isViewFromAdd();
            boolean executeFlag;
            DynamicObject dataEntity = getModel().getDataEntity(true);
            if (isCopyFlag) {
                DynamicObject clone = null;
                // A nonzero id means this copy was already saved once, so the entity itself is
                // saved again instead of a clone.
                if(0 != dataEntity.getLong("id"))  {
                    clone = dataEntity;
                } else {
                    // 复制后尚未保存过，克隆数据实体
                    clone = (DynamicObject)(new CloneUtils(false, true)).clone(dataEntity);
                    // Only a copy not saved before draws a code-rule number; a saved copy keeps its
                    // own.
                    clone.set("number", CodeRuleServiceHelper.getNumber("tso_somk_offerbase", getModel().getDataEntity(true), null));
                }

                // 复制后保存offer
                Pair<Boolean, Long> saveForCopyPair = saveService.saveOfferForCopy(clone);
                // The left of the returned pair is the save result, and its right is the id of the
                // stored copy.
                executeFlag = saveForCopyPair.getLeft();
                // 复制 保存附件
                // Attachments are bound to the id returned by saveOfferForCopy, not to the model
                // id.
                OfferAttachmentService.getInstance().saveAttachment(getView(), getModel(), saveForCopyPair.getRight());

                // 复制保存成功后的处理
                this.handleCopy(saveForCopyPair);
                // 保存之后更新appfile
                updateAppfileInfo(clone);
            } else {
                if (isAddNewFlag) {
                    // A new offer draws its number from the "tso_somk_offerbase" code rule just
                    // before saveOffer, so the stored record carries it.
                    getModel().setValue("number", CodeRuleServiceHelper.getNumber("tso_somk_offerbase", getModel().getDataEntity(true), null));
                }
                executeFlag = saveService.saveOffer(dataEntity);
                // This path binds attachments via saveAttachment to the model id, while the copy
                // path uses OfferAttachmentService with the returned id.
                this.saveAttachment();
                // 保存之后更新appfile
                updateAppfileInfo(getModel().getDataEntity());
            }
            // executeFlag comes from saveOfferForCopy or saveOffer, depending on the branch taken
            // above.
            if (executeFlag) {
                // 需要在保存成功之后操作
                OfferFieldEditSwitchHelper.getInstance().updateFieldSwitch(getView(), Long.parseLong(getModel().getValue("id").toString()));
                // The "changePeadminOrg" page cache entry is cleared only on success, so a failed
                // save keeps it.
                this.getView().getPageCache().remove("changePeadminOrg");
                // Copy and add-new saves share the copy-success message; only an edit of an
                // existing offer gets the plain one.
                if (!isCopyFlag && !isAddNewFlag) {
                    getView().showSuccessNotification(OfferSaveMultiLangConstants.saveOfferSuccess());
                } else {
                    getView().showSuccessNotification(OfferSaveMultiLangConstants.saveOfferSuccessFromCopy());
                }
                this.changeOperateStatus();
            } else {
                String salaryType = dataEntity.getString("salarytype");
                // On failure with salary type "2", a message with the offer code, id and
                // offerStatus "delete" is sent through ProducerExecution under "hcdm".
                if ("2".equals(salaryType)) {
                    Map<String, Object> contentMap = Maps.newHashMapWithExpectedSize(4);
                    contentMap.put("offerCode", dataEntity.getString("number"));
                    contentMap.put("offerId", dataEntity.getLong("id"));
                    contentMap.put("offerStatus", "delete");
                    ProducerExecution.handleExecution("hcdm", contentMap);
                }
                getView().showErrorNotification(OfferSaveMultiLangConstants.saveOfferFail());
            }
        }
    }

    private boolean isViewFromAdd() {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        return formShowParameter.getStatus() == OperationStatus.ADDNEW;
    }


    /**
     * 保存后将offer及offer letter关联回写到候选人档案
     *
     * @param offerDy
     */
    private void updateAppfileInfo(DynamicObject offerDy) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
        // The candidate file id is taken from the model's "appfile.id", not from offerDy; only the
        // offer and letter ids come from offerDy.
        QFilter qFilter = new QFilter("id", "=", this.getModel().getDataEntity().getLong("appfile.id"));
        DynamicObject appfileDy = serviceHelper.queryOne("id,offer,offerletter", new QFilter[]{qFilter});
        // If no candidate file is found the write-back is skipped without any notice.
        if(!HRObjectUtils.isEmpty(appfileDy)) {
            appfileDy.set("offer_id", offerDy.getLong("id"));
            appfileDy.set("offerletter_id", offerDy.getLong("offerletter.id"));
            serviceHelper.update(new DynamicObject[]{appfileDy});
        }
    }

    private void saveAttachment() {
        // Attachments are saved only when an attachment sub-page id is cached under
        // "offerAttachPageId"; otherwise the method does nothing.
        String attachmentPageId = this.getPageCache().get("offerAttachPageId");
        if(HRStringUtils.isEmpty(attachmentPageId)) {
            return;
        }
        IFormView attachmentView = getView().getView(attachmentPageId);
        AttachmentPanel panel = (AttachmentPanel)attachmentView.getControl("attachmentpanelap");
        List<Map<String, Object>> attachmentData = panel.getAttachmentData();
        Map<String, Object> attachmentDataMap = new HashMap<>(16);
        attachmentDataMap.put("attachmentpanelap", attachmentData);
        // The panel's temporary attachments are stored against entity "tso_social_offerbase", the
        // current model id and the form's app id.
        AttachmentServiceHelper.saveTempAttachments("tso_social_offerbase", this.getModel().getDataEntity(true).getLong("id"), this.getView().getFormShowParameter().getAppId(), attachmentDataMap);
    }

    private boolean isViewFromCopy(){
        return OfferCopyService.getInstance().isViewFromCopy(getView());
    }

    private void handleCopy(Pair<Boolean, Long> pair){
        // Copy follow-up work runs only when saveOfferForCopy reported success, using the id it
        // returned.
        if (!pair.getLeft()) {
            return;
        }
        saveService.afterSaveSuccessForCopy(getView(), pair.getRight());
    }

    private boolean checkIsSaveButton(BeforeDoOperationEventArgs args) {
        Object source = args.getSource();
        if (!(source instanceof Donothing)) {
            return false;
        }
        Donothing donothing = (Donothing) source;
        return HRStringUtils.equals(donothing.getOperateKey(), "save");
    }

    /**
     * 保存后更新状态从修改到查看
     */
    private void changeOperateStatus(){
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        // Only EDIT and ADDNEW forms change; a form already in VIEW is left alone and keeps no
        // mutex release.
        if(status == OperationStatus.EDIT || status == OperationStatus.ADDNEW){
            Long offerId = Long.parseLong(getModel().getValue("id").toString());
            // The edit mutex for this offer is released before the status changes, and the status
            // is set to VIEW before "refresh", so the reload shows the form read-only.
            OfferEditMutexHelper.releaseMutex(offerId);
            formShowParameter.setStatus(OperationStatus.VIEW);
            getView().invokeOperation("refresh");
        }
    }
}
