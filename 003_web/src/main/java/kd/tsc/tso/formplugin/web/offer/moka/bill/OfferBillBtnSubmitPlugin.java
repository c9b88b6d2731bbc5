/*
 * Checks, confirms and runs submission of an offer approval bill from its form. Before a plain
 * "submit" operation runs, a chain of checks cancels it at the first failure: bill deleted, offer
 * deleted, integration, contact data, salary, dates, salary permission, letter template and
 * workflow. After "submit" succeeds, salary data is saved and the verification result goes to the
 * base-class handler. The all-success hook here either asks the user to confirm or invokes
 * "approve_submit" at once, depending on whether approval is needed. Each route copies bill and
 * offer, submits them through the submit service, then handleExecuteResult releases the edit lock,
 * saves attachments and refreshes.
 */
package kd.tsc.tso.formplugin.web.offer.moka.bill;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.api.BizProcessStatus;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferFieldEditSwitchHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferIntegrateService;
import kd.tsc.tso.business.domain.offer.service.OfferSalaryService;
import kd.tsc.tso.business.domain.offer.service.approve.OfferApproveService;
import kd.tsc.tso.business.domain.offer.service.btnservice.submit.OfferBillSubmitService;
import kd.tsc.tso.business.domain.offer.service.btnservice.submit.helper.OfferBaseSubmitHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDeleteMultiLangConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSubmitMultiLangConstants;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 单据-提交
 *
 */
public class OfferBillBtnSubmitPlugin extends AbstractOfferButtonPlugin {

    private static final Log LOG = LogFactory.getLog(OfferBillBtnSubmitPlugin.class);

    /**
     * 提交business操作service
     */
    private final OfferBillSubmitService submitService = OfferBillSubmitService.getInstance();

    /**
     * 审批流业务操作service
     */
    private final OfferApproveService approveService = OfferApproveService.Singleton.INSTANCE.getInstance();

    /**
     * Callback id that ties the confirm dialog shown in handleVerifyResultAllSuccess to the branch
     * in confirmCallBack; both sides must use the same value.
     */
    private static final String KEY_CONFIRM_CALL_BACK = "billSubmitConfirmCallBack";

    /**
     * Runs only for a Donothing operation keyed "submit", and cancels it at the first failing
     * check, so later checks never run after an earlier one fails. Each check either shows its own
     * message here or passes the view to the verifier to show one.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs clickEvent) {
        super.beforeDoOperation(clickEvent);
        if (checkIsSubmitButton(clickEvent)) {
            //如果是删除状态，则提示信息
            DynamicObject offerBillInfo = OfferBillServiceHelper.getInstance().queryOne(getModel().getDataEntity(true).get("id"));
            // The deleted flag is read from the stored bill rather than the form model, so a
            // deletion made elsewhere since the page opened is still caught.
            if (offerBillInfo.getBoolean("deletestatus")) {
                this.getView().showTipNotification(OfferDeleteMultiLangConstants.dataHasDelete());
                clickEvent.setCancel(true);
                return;
            }

            // The offer is reloaded by the id cached under "offerid", so this reflects the stored
            // offer rather than the embedded view's copy.
            if (this.getOffer(this.getPageCache().get("offerid")).getBoolean("isdelete")) {
                this.getView().showTipNotification(ResManager.loadKDString("Offer数据不存在，请退出页面，重新创建Offer。", "OfferBillBtnSubmitPlugin_1", "tsc-tso-formplugin", new Object[0]));
                clickEvent.setCancel(true);
                return;
            }

            // These four verifiers receive the embedded view's current offer entity, including
            // edits that have not been saved.
            if (!OfferIntegrateService.verifyIntegrate(this.getOffer(null), this.getView())) {
                clickEvent.setCancel(true);
                return;
            }
            // 是否获取了手机号和邮箱
            if (!OfferIntegrateService.verifyPhoneAndEmail(this.getOffer(null), this.getView())) {
                clickEvent.setCancel(true);
                return;
            }
            if (!OfferIntegrateService.verifySalaryStatus(this.getOffer(null), this.getView())) {
                clickEvent.setCancel(true);
                return;
            }
            if (!OfferIntegrateService.verifyDate(this.getOffer(null), this.getView())) {
                clickEvent.setCancel(true);
                return;
            }

            //是否在审批流单据界面校验薪资数据权限
            String offerId = getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(0).getString("offer.id");
            // The permission check uses the offer id from the first row of "entryentity", and it
            // is checked against the approval-info form "tso_somk_offerapproveinfo".
            if (!OfferIntegrateService.verifyHasSalaryPerm(this.getOffer(offerId), this.getView(), "tso_somk_offerapproveinfo")) {
                clickEvent.setCancel(true);
                return;
            }

            // 判断是否已经选择过offer模板
            if (checkChooseOfferLetter()) {
                // checkChooseOfferLetter and checkWorkFlow both return true to mean "block", the
                // opposite of the verifiers above.
                clickEvent.setCancel(true);
                return;
            }
            //判断工作流
            if (this.checkWorkFlow()) {
                clickEvent.setCancel(true);
                return;
            }

        }
    }

    /**
     * Handles two successful operations. "approve_submit" either finishes the submission when
     * approvers were assigned, or, when opened with an approveid parameter, makes sure the
     * approval bill exists and hands it back to the parent. "submit" saves salary and passes on
     * the verification result.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if ("approve_submit".equals(args.getOperateKey())) {
            if (args.getOperationResult().isSuccess()) {
                //提交审批中
                LOG.info("submit begin");
                // Defaults to "false" when the operation option has no wfassignpersons variable,
                // so the direct-submit branch below is skipped.
                String wfassignpersons = "false";
                if (((Donothing) args.getSource()).getOption().containsVariable("wfassignpersons")) {
                    wfassignpersons =
                            ((Donothing) args.getSource()).getOption().getVariableValue("wfassignpersons");
                }
                // A null approveid means this form was not opened by a parent waiting for an
                // approval id.
                Object approveId = this.getView().getFormShowParameter().getCustomParams().get("approveid");
                if (null == approveId) {
                    LOG.info("submit again");
                    // Submission happens here only when approvers were assigned in the workflow
                    // step. When none are needed, the callers of invokeOperation("approve_submit")
                    // submit directly instead.
                    if (Boolean.parseBoolean(wfassignpersons)) {
                        //调用审批流/業務編排
                        Pair<DynamicObject, DynamicObject> dynamicObjectPair = approveService.copyDynamicObject(this,
                                getModel().getDataEntity(true), getOffer());
                        boolean executeFlag = submitService.mokaSubmitOfferBill(dynamicObjectPair.getLeft(),
                                dynamicObjectPair.getRight(), super.getOperateName(), true);
                        handleExecuteResult(executeFlag);
                    }
                } else {
                    //如果第一次提交后审批单没创建成功，则创建一次
                    LOG.info("submit first");
                    // Looks up whether an approval bill with the id passed by the parent was
                    // already saved; if not, one is built from the parent view's offer and the
                    // passed applycontent.
                    DynamicObject offerApprove = OfferBillServiceHelper.getInstance().queryOne(
                            new QFilter("id", "=", Long.valueOf(approveId.toString())).toArray());
                    if (HRObjectUtils.isEmpty(offerApprove)) {
                        String applyContent =
                                this.getView().getFormShowParameter().getCustomParams().get("applycontent").toString();
                        DynamicObject dataEntity = this.getView().getParentView().getModel().getDataEntity(true);
                        OfferServiceHelper.getInstance().updateOne(dataEntity);
                        offerApprove = OfferBaseSubmitHelper.getInstance().updateOfferApprove(dataEntity, applyContent);
                        // The rebuilt bill is saved disabled ("0") and under the id the parent
                        // supplied, so the parent can find it by that id.
                        offerApprove.set("enable", "0");
                        offerApprove.set("id", approveId);
                        OfferBillServiceHelper.getInstance().saveOfferBill(offerApprove);
                    }
                    // The parent receives the approval id and whether approvers must be picked,
                    // e.g. wfassignpersons "true" gives needWfAssignPersons true; this view then
                    // closes.
                    Map<String, Object> returnMap = Maps.newHashMapWithExpectedSize(2);
                    returnMap.put("needWfAssignPersons", "true".equals(wfassignpersons));
                    returnMap.put("approveId", approveId);
                    this.getView().returnDataToParent(returnMap);
                    this.getView().close();
                }
            }
        }

        if ("submit".equals(args.getOperateKey())) {
            if (args.getOperationResult().isSuccess()) {
                // The verification result is computed before salary is saved but only acted on if
                // saving salary succeeds.
                OfferVerifyResult result = submitService.canExecute(this.getModel().getDataEntity(true),
                        this.getOffer(null));
                Map<String, Object> resultMap = new OfferSalaryService().saveSalary(getView());
                // A failed salary save shows its message and returns, so handleVerifyResult never
                // runs and nothing is submitted.
                if (!(Boolean) resultMap.get("success")) {
                    this.getView().showTipNotification(String.valueOf(resultMap.get("message")));
                    return;
                }
                super.handleVerifyResult(result);
            }
        }
    }

    /**
     * The user's answer to the confirm dialog shown when no approval is needed; only Yes on
     * KEY_CONFIRM_CALL_BACK proceeds.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (callBackId.equals(KEY_CONFIRM_CALL_BACK)) {
            MessageBoxResult result = messageBoxClosedEvent.getResult();
            if (result == MessageBoxResult.Yes) {
                // Checks again whether the offer was deleted, because time may have passed while
                // the dialog was open.
                if (this.getOffer(this.getPageCache().get("offerid")).getBoolean("isdelete")) {
                    this.getView().showTipNotification(ResManager.loadKDString("Offer数据不存在，请退出页面，重新创建Offer。", "OfferBillBtnSubmitPlugin_1", "tsc-tso-formplugin", new Object[0]));
                    return;
                }
                OperationResult operationResult = this.getView().invokeOperation("approve_submit");
                // A null result or one needing approver assignment leaves submission to the
                // "approve_submit" branch of afterDoOperation.
                if (operationResult != null && !operationResult.isNeedWfAssignPersons()) {
                    //提交审批无需选择审批人
                    Pair<DynamicObject, DynamicObject> dynamicObjectPair = approveService.copyDynamicObject(this,
                            getModel().getDataEntity(true), getOffer());
                    boolean executeFlag = submitService.mokaSubmitOfferBill(dynamicObjectPair.getLeft(),
                            dynamicObjectPair.getRight(), super.getOperateName(), operationResult.isNeedWfAssignPersons());
                    handleExecuteResult(executeFlag);
                }
            }
        }
    }

    /**
     * Hook run with an all-passed verification result. Whether approval is needed decides between
     * confirm-first and immediate "approve_submit".
     */
    @Override
    protected void handleVerifyResultAllSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultAllSuccess(offerVerifyResult);
        //修改数据未保存也允许提交
        this.getView().getModel().setDataChanged(false);
        // The same approval setting is also read by checkChooseOfferLetter before the operation.
        boolean needApprove = OfferApproveService.Singleton.INSTANCE.getInstance().isNeedApprove();

        if (!needApprove) {
            //流程配置界面无需审批
            this.getView().showConfirm(OfferSubmitMultiLangConstants.confirmCallBackTip(), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(KEY_CONFIRM_CALL_BACK, this));
        } else {
            // Same submit sequence as in confirmCallBack, minus the deletion recheck and the
            // dialog.
            OperationResult operationResult = this.getView().invokeOperation("approve_submit");
            if (operationResult != null && !operationResult.isNeedWfAssignPersons()) {
                //提交审批无需选择审批人
                Pair<DynamicObject, DynamicObject> dynamicObjectPair = approveService.copyDynamicObject(this,
                        getModel().getDataEntity(true), getOffer());
                boolean executeFlag = submitService.mokaSubmitOfferBill(dynamicObjectPair.getLeft(),
                        dynamicObjectPair.getRight(), super.getOperateName(), operationResult.isNeedWfAssignPersons());
                handleExecuteResult(executeFlag);
            }
        }
    }



    /**
     * 获取Offerdo
     *
     */
    private DynamicObject getOffer() {
        // Picks the offer source: the embedded view's live entity when the "embedofferflex"
        // control is visible, otherwise a stored copy loaded by the cached offer id.
        DynamicObject offer = null;
        if (!this.getControl("embedofferflex").isInvisible()) {
            offer = this.getOffer(null);
        } else {
            offer = this.getOffer(this.getPageCache().get("offerid"));
        }
        return offer;
    }

    /**
     * 处理business方法返回
     *
     */
    private void handleExecuteResult(boolean executeFlag) {
        // On success, field-edit switches are updated, the exclusive edit lock is released and the
        // form is set to view mode when it was in edit mode. The "changePeadminOrg" cache entry is
        // then dropped, attachments saved and the page refreshed; on failure only an error is
        // shown.
        if (executeFlag) {
            OfferFieldEditSwitchHelper.getInstance().updateFieldSwitch(this.getView(), this.getOffer().getLong("id"));
            //提交后释放独占锁
            if (this.getView().getFormShowParameter().getStatus() == OperationStatus.EDIT) {
                // The lock is released under the embedded view's offer id, while updateFieldSwitch
                // above uses the id from getOffer().
                FormShowParameter showParameter = this.getView().getFormShowParameter();
                OfferEditMutexHelper.releaseMutex(this.getOffer(null).getLong("id"));
                showParameter.setStatus(OperationStatus.VIEW);
            }
            this.getView().getPageCache().remove("changePeadminOrg");
            saveAttachment();
            this.getView().showSuccessNotification(OfferSubmitMultiLangConstants.submitSuccess());
            this.getView().invokeOperation("refresh");
        } else {
            this.getView().showErrorNotification(OfferSubmitMultiLangConstants.submitFail());
        }
    }

    /**
     * 提交后保存附件
     *
     */
    private void  saveAttachment() {
        // Saves the attachment panel's temporary files against "tso_social_offerbase", keyed by
        // the offer id.
        IFormView offerView = this.getOfferInfoView();
        //保存附件
        Long pkId = 0L;
        // On the approval-info form the offer id comes from the first "entryentity" row; any other
        // form is itself the offer, so its own id is used.
        if ("tso_somk_offerapproveinfo".equals(offerView.getFormShowParameter().getFormId())) {
            pkId = offerView.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(0).getLong("offer.id");
        } else {
            pkId = offerView.getModel().getDataEntity(true).getLong("id");
        }
        // The attachment sub-view's page id is cached in the offer view's page cache, not this
        // page's.
        String attachmentPageId = offerView.getPageCache().get("offerAttachPageId");
        IFormView attachmentView = this.getView().getView(attachmentPageId);
        AttachmentPanel panel = attachmentView.getControl("attachmentpanelap");
        List<Map<String, Object>> attachmentData = panel.getAttachmentData();
        Map<String, Object> attachmentDataMap = new HashMap(16);
        attachmentDataMap.put("attachmentpanelap", attachmentData);
        AttachmentServiceHelper.saveTempAttachments("tso_social_offerbase", pkId,
                this.getView().getFormShowParameter().getAppId(), attachmentDataMap);
    }

    /**
     * The embedded offer view is found by the page id cached under "offerInfoPageId".
     */
    private IFormView getOfferInfoView() {
        String offerViewPageId = this.getPageCache().get("offerInfoPageId");
        return this.getView().getView(offerViewPageId);
    }

    private boolean checkIsSubmitButton(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        Object source = beforeDoOperationEventArgs.getSource();
        // Any other operation source, such as a save, returns false and skips the submit checks.
        if (!(source instanceof Donothing)) {
            return false;
        } else {
            Donothing donothing = (Donothing)source;
            return HRStringUtils.equals(donothing.getOperateKey(), "submit");
        }
    }

    /**
     * 加载Offer
     */
    private DynamicObject getOffer(String offerId) {
        // A null or empty id returns the embedded view's current, possibly unsaved, entity. A
        // non-numeric id makes Long.valueOf throw NumberFormatException.
        if (StringUtils.isNotEmpty(offerId)) {
            return OfferServiceHelper.getInstance().loadDynamicObject(new QFilter("id", "=", Long.valueOf(offerId)).toArray());
        } else {
            IFormView offerView = this.getOfferInfoView();
            return offerView.getModel().getDataEntity(true);
        }
    }

    /**
     * Returns false (allow) when the first process status recorded for this bill is "1", or when
     * any process definition exists for "tso_somk_offerapproveinfo". With neither, e.g. no status
     * entries and no definition, an error is shown and true cancels the submit.
     */
    private boolean checkWorkFlow() {
        String id = this.getModel().getDataEntity().getPkValue().toString();
        Map<String, List<BizProcessStatus>> bizProcessStatusMap = WorkflowServiceHelper.getBizProcessStatus(new String[]{id});
        if ((bizProcessStatusMap != null && !bizProcessStatusMap.isEmpty()) && HRStringUtils.equals(bizProcessStatusMap.get(id).get(0).getProcessStatus(), "1") || WorkflowServiceHelper.existProcDefByEntityNumber("tso_somk_offerapproveinfo")) {
            return false;
        } else {
            this.getView().showErrorNotification(ResManager.loadKDString("未匹配到工作流，请先完成相关流程配置。", "OfferBillBtnSubmitPlugin_0", "tsc-tso-formplugin", new Object[0]));
            return true;
        }
    }

    /**
     * 需要审批时校验是否未选择offer模板
     *
     */
    private boolean checkChooseOfferLetter() {
        // Only enforced when approval is needed; otherwise submitting without a template is
        // allowed.
        boolean needApprove = OfferApproveService.Singleton.INSTANCE.getInstance().isNeedApprove();
        if(!needApprove) {
            return false;
        }
        // Reads the "offer_letter" flag from the JSON in field "applycontent" and unboxes it as an
        // int.
        String applyContent = (String)this.getModel().getValue("applycontent");
        JSONObject applyContentJson = JSONObject.parseObject(applyContent);
        //获取是否选择模板
        int offer_letter_flag = (int)applyContentJson.get("offer_letter");
        //获取offer实体
        DynamicObject offerDy = this.getOffer(null);
        //获取模板
        DynamicObject templateDy = offerDy.getDynamicObject("template");
        //校验是否已选择模板
        if (offer_letter_flag == 1 && HRObjectUtils.isEmpty(templateDy)) {
            // Blocks only when the flag is 1 and the offer has no template, e.g.
            // {"offer_letter":1} without a template fails, while {"offer_letter":0} passes.
            getView().showErrorNotification(OfferSubmitMultiLangConstants.templateIsEmpty());
            return true;
        }
        return false;
    }



}
