/*
 * Handles the submit button of the offer form in two phases. beforeDoOperation can cancel the
 * "submit" operation: for a stored offer when the record has since been deleted, and for a new
 * offer when the candidate file is missing, deleted or already holds an active offer or induction.
 * afterDoOperation runs, in order, the integration, contact, duplicate-offer, date and
 * salary-permission checks, computes the base verify result, saves salary, checks salary status
 * and hands the result to the base class's handleVerifyResult. In handleVerifyResultAllSuccess the
 * offer is submitted directly when no approval is configured; otherwise a modal collects the apply
 * content, and its close callback builds and saves an approval bill, embeds it and invokes its
 * approve_submit. Every submit path ends in handleCopy and handleExecuteResult, which either moves
 * the page to view state and refreshes it, or rolls back and reports failure.
 */
package kd.tsc.tso.formplugin.web.offer.moka.btnplugin;

import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferFieldEditSwitchHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferAttachmentService;
import kd.tsc.tso.business.domain.offer.service.OfferIntegrateService;
import kd.tsc.tso.business.domain.offer.service.OfferSalaryService;
import kd.tsc.tso.business.domain.offer.service.approve.OfferApproveService;
import kd.tsc.tso.business.domain.offer.service.btnservice.copy.OfferCopyService;
import kd.tsc.tso.business.domain.offer.service.btnservice.save.OfferBaseSaveService;
import kd.tsc.tso.business.domain.offer.service.btnservice.submit.OfferBaseSubmitService;
import kd.tsc.tso.business.domain.offer.service.btnservice.submit.helper.OfferBaseSubmitHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSubmitMultiLangConstants;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;
import kd.tsc.tspr.business.domain.mq.producer.ProducerExecution;

import org.apache.commons.lang3.tuple.Pair;

public class OfferBaseBtnSubmitPlugin extends AbstractOfferButtonPlugin {

    /**
     * Action id of the submit-info modal; closedCallBack matches on it to send the returned apply
     * content into handleSubmit, while the embedded approval bill uses the separate id
     * "closeOfferBill".
     */
    private final static String CLOSE_CALL_BACK_SUBMIT = "closeCallBackBaseSubmit";
    private static final Log LOG = LogFactory.getLog(OfferBaseBtnSubmitPlugin.class);
    /**
     * Singleton used both for the base verification in afterDoOperation and for the two submit
     * variants, with and without approval.
     */
    private final OfferBaseSubmitService service = OfferBaseSubmitService.getInstance();
    /**
     * Builds the approval bill from the offer in handleSubmit; its static instance is also used to
     * roll back when a submit fails.
     */
    private OfferBaseSubmitHelper submitHelper = OfferBaseSubmitHelper.getInstance();

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        // Only Donothing operations keyed "submit" are checked here; any other operation passes
        // through untouched.
        if (!(source instanceof Donothing)) {
            return;
        }
        Donothing donothing = (Donothing) source;
        if (!HRStringUtils.equals(donothing.getOperateKey(), "submit")) {
            return;
        }

        boolean isCopyFlag = isViewFromCopy();
        // A saved offer opened in any status other than ADDNEW, and not on a copy page, is re-read
        // so that a deletion made since the page opened blocks the submit.
        if (getView().getFormShowParameter().getStatus() != OperationStatus.ADDNEW && getModel().getDataEntity().getLong("id") != 0 && !isCopyFlag) {
            // 校验Offer数据是否存在
            DynamicObject offerDy = OfferServiceHelper.getInstance().queryOne(getModel().getDataEntity().getLong("id"));
            if (offerDy.getBoolean("isdelete")) {
                getView().showTipNotification(
                        ResManager.loadKDString("Offer数据不存在，请退出页面，重新创建Offer。",
                                "OfferBaseBtnSubmitPlugin_1", "tsc-tso-formplugin", new Object[]{}));
                args.setCancel(true);
            }
        } else if (getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW) {
            // 新增校验
            Object appfileId = getView().getFormShowParameter().getCustomParam("appfile");
            if (appfileId == null) {
                args.setCancel(true);
                return;
            }
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
            // The parameter is turned into a string before parsing, so it works whether it arrived
            // as a number or as text.
            DynamicObject appfileDy = serviceHelper.queryOne(Long.parseLong(String.valueOf(appfileId)));
            if (HRObjectUtils.isEmpty(appfileDy)) {
                args.setCancel(true);
                return;
            }
            if (appfileDy.getBoolean("isdelete")) {
                getView().showTipNotification(
                        ResManager.loadKDString("候选人已删除，请刷新列表选择有效的候选人数据。",
                                "OfferBaseBtnSubmitPlugin_4", "tsc-tso-formplugin", new Object[]{}));
                args.setCancel(true);
                return;
            }

            // validateApplyEmp returns true when the candidate is blocked, so true here means
            // cancel.
            if (validateApplyEmp(appfileDy)) {
                args.setCancel(true);
                getView().showTipNotification(
                        ResManager.loadKDString("候选人已存在有效的Offer或入职协同单据。",
                                "OfferBaseBtnSubmitPlugin_5", "tsc-tso-formplugin", new Object[]{}));
            }
        }
    }

    /**
     * 校验申请人
     *
     * @param appfileDy
     */
    private boolean validateApplyEmp(DynamicObject appfileDy) {
        // Only status id 0 (no offer), discarded and application terminated let a new offer through. Any other
        // status blocks it.
        long offerStatusId = appfileDy.getLong("offer.status.id");
        if (0L != offerStatusId
                && OfferStatus.ALR_DISCARD.getCode() != offerStatusId
                && OfferStatus.APPLY_TERM.getCode() != offerStatusId) {
            return true;
        }

        // 入职状态
        String inductionStatus = appfileDy.getString("inductioninfo.inductionstatus");
        // Any non-empty induction status blocks the new offer, whatever its value; for example,
        // offer status id 0 together with induction status "1" still returns true.
        if (!HRStringUtils.isEmpty(inductionStatus)) {
            return true;
        }

        return false;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Runs only after a successful "submit" operation. Each check below shows its own message
        // and ends the flow on failure, so their order decides which message the user sees first.
        if (!HRStringUtils.equals(args.getOperateKey(), "submit") || !args.getOperationResult().isSuccess()) {
            return;
        }

        DynamicObject offerInfo = getModel().getDataEntity(true);
        if (!OfferIntegrateService.verifyIntegrate(offerInfo, super.getView())) {
            return;
        }

        // 验证手机号邮箱
        if (!OfferIntegrateService.verifyPhoneAndEmail(offerInfo, super.getView())) {
            return;
        }

        // 校验多次offer状态
        if ((Long) getModel().getValue("id") == 0) {
            DynamicObject appFile = offerInfo.getDynamicObject("appfile");
            DynamicObject[] validOffers = OfferServiceHelper.getInstance().getValidDynamicObjectByAppIdList(Collections.singletonList(appFile.getLong("id")));
            if (validOffers.length > 0) {
                getView().showTipNotification(ResManager.loadKDString("候选人已存在有效的Offer或入职协同单据。", "OfferBaseBtnSubmitPlugin_3", "tsc-tso-formplugin", new Object[]{}));
                return;
            }
        }
        // 验证日期
        if (!OfferIntegrateService.verifyDate(offerInfo, super.getView())) {
            return;
        }

        // 当前用户是否有提交的薪酬字段权限
        if (!OfferIntegrateService.verifyHasSalaryPerm(offerInfo, super.getView(), "tso_somk_waitofferbase")) {
            return;
        }

        // 基础校验
        OfferVerifyResult result = service.canExecute(offerInfo, needSave());

        // The result map must contain a Boolean "success", or the unboxing below fails. "message"
        // is the text shown.
        Map<String, Object> resultMap = new OfferSalaryService().saveSalary(getView());
        if(!(Boolean)resultMap.get("success")){
            getView().showTipNotification(String.valueOf(resultMap.get("message")));
            return;
        }
        if (!OfferIntegrateService.verifySalaryStatus(offerInfo, super.getView())) {
            return;
        }

        // Handing the result to the base class; the all-success outcome continues in
        // handleVerifyResultAllSuccess below.
        super.handleVerifyResult(result);
    }

    /**
     * 是否是复制生成页面
     *
     * @return
     */
    private boolean isViewFromCopy() {
        return OfferCopyService.getInstance().isViewFromCopy(getView());
    }

    /**
     * Only EDIT and ADDNEW count as needing a save; for any other status, handleExecuteResult
     * neither releases the edit mutex nor switches the page to VIEW.
     */
    private boolean needSave() {
        return getView().getFormShowParameter().getStatus() == OperationStatus.EDIT || getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW;
    }

    /**
     * 校验全部通过
     *
     * @param offerVerifyResult
     */
    @Override
    protected void handleVerifyResultAllSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultAllSuccess(offerVerifyResult);
        boolean needApprove = OfferApproveService.Singleton.INSTANCE.getInstance().isNeedApprove();
        // When approval is configured, nothing is submitted here; the flow resumes in
        // closedCallBack once the submit-info modal closes with data.
        if (needApprove) {
            //这里弹出审批单填写页面
            showChooseSubmitInfoForm();
        } else {
            DynamicObject dataEntity = getModel().getDataEntity(true);
            Pair<Boolean, Long> pair;
            // The pair's left side is the success flag and its right side the offer id; handleCopy
            // only acts on success, and handleExecuteResult shows the outcome.
            pair = service.mokaSubmitOfferWithoutApprove(dataEntity, needSave(), isViewFromCopy(), super.getOperateName());
            handleCopy(pair);
            handleExecuteResult(pair);
        }
    }

    /**
     * 弹窗回调事件
     *
     * @param closedCallBackEvent
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Null return data means the popup closed without confirmation, so neither action id does
        // anything.
        if (Objects.isNull(closedCallBackEvent.getReturnData())) {
            return;
        }
        DynamicObject dataEntity = getModel().getDataEntity(true);
        if (HRStringUtils.equals(actionId, CLOSE_CALL_BACK_SUBMIT)) {
            // The approval setting is read again at close time. When it is off, handleSubmit is
            // called at once; when it is on, a workflow definition for the approval bill entity
            // must exist first.
            boolean needApprove = OfferApproveService.Singleton.INSTANCE.getInstance().isNeedApprove();
            if (!needApprove) {
                handleSubmit(closedCallBackEvent, dataEntity);
                return;
            }
            //校验工作流中配置
            Boolean isExistWorkflow = WorkflowServiceHelper.existProcDefByEntityNumber("tso_somk_offerapproveinfo");
            if (!isExistWorkflow) {
                getView().showErrorNotification(ResManager.loadKDString("未匹配到工作流，请先完成相关流程配置。", "OfferBaseBtnSubmitPlugin_0", "tsc-tso-formplugin", new Object[]{}));
                return;
            }
            handleSubmit(closedCallBackEvent, dataEntity);
        } else if (HRStringUtils.equals(actionId, "closeOfferBill")) {
            // Reached when the embedded approval bill closes, which matters only when approvers
            // still had to be assigned.
            closeOfferBill(closedCallBackEvent, dataEntity);
        }
    }

    /**
     * Opens the approval bill inside the "offerbillflex" container with setSendToClient(false),
     * then takes the created view from the session to fill it; handleSubmit later pushes that view
     * to the client with sendFormAction.
     */
    private IFormView showOfferBill(DynamicObject offerApprove, String applyContent, DynamicObject dataEntity) {
        BillShowParameter billShowParameter = new BillShowParameter();

        billShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        billShowParameter.setFormId("tso_somk_offerapproveinfo");
        billShowParameter.getOpenStyle().setTargetKey("offerbillflex");
        billShowParameter.setPkId(offerApprove.getPkValue());
        billShowParameter.setCustomParam("offerid", dataEntity.getString("id"));
        billShowParameter.setCustomParam("candidatename", dataEntity.getString("candidatename"));
        billShowParameter.setCustomParam("approveid", offerApprove.getPkValue());
        billShowParameter.setCustomParam("applycontent", applyContent);
        billShowParameter.setCustomParam("hideOfferLetter", true);
        billShowParameter.setCustomParam("invokeSubmit", true);

        billShowParameter.setCloseCallBack(new CloseCallBack(this, "closeOfferBill"));
        billShowParameter.setSendToClient(false);

        getView().showForm(billShowParameter);
        // A null view or model means the form was not created, and the KDBizException below aborts
        // the submit.
        IFormView view = SessionManager.getCurrent().getView(billShowParameter.getPageId());
        if (view != null && view.getModel() != null) {
            view.getModel().createNewData();
            //setValue值时不更新缓存
            view.getModel().beginInit();
            for (IDataEntityProperty property : offerApprove.getDataEntityType().getProperties()) {
                try {
                    view.getModel().setValue(property.getName(), offerApprove.get(property.getName()));
                } catch (Exception e) {
                    // 审批单部分字段同offer不一致，对应不上的字段忽略
                }
            }
            view.getModel().endInit();
            return view;
        } else {
            throw new KDBizException("page load fail, plea replaces operator");
        }
    }

    private void closeOfferBill(ClosedCallBackEvent closedCallBackEvent, DynamicObject dataEntity) {
        // The approval form's return data is read as a map holding the Boolean
        // "needWfAssignPersons" and the bill's "approveId".
        Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
        LOG.info("OfferBaseBtnSubmitPlugin.closedCallBack returnData {} ", returnData);
        //如果为true，需要指定审批流程审批人后提交审批单
        boolean needWfAssignPersons = (boolean) returnData.get("needWfAssignPersons");
        // Only when approvers had to be assigned does the offer get submitted here, with the last
        // argument true; otherwise handleSubmit has already taken the no-assignee path, passing
        // false.
        if (!needWfAssignPersons) {
            return;
        }
        //提交审批单单据
        LOG.info("OfferBaseBtnSubmitPlugin.closedCallBack need config wf person ： {}", returnData);

        // The approval bill is re-read by its returned id, so the submit uses the stored bill
        // rather than the in-memory copy built in handleSubmit.
        DynamicObject offerApprove = OfferBillServiceHelper.getInstance().queryOne(returnData.get("approveId"));
        // 提交offer审批单并返回OfferID
        Pair<Boolean, Long> pair = service.mokaSubmitOfferWithApprove(dataEntity, offerApprove, needSave(), isViewFromCopy(), super.getOperateName(), true);
        handleCopy(pair);
        //处理返回值
        handleExecuteResult(pair);
    }

    private void handleSubmit(ClosedCallBackEvent closedCallBackEvent, DynamicObject dataEntity) {
        // The submit-info modal returns the apply content as a plain string.
        String applyContent = (String) closedCallBackEvent.getReturnData();
        OperationResult operationResult;
        DynamicObject offerApproveDy = null;
        //第一步：生成并保存offer审批单
        offerApproveDy = submitHelper.updateOfferApprove(dataEntity, applyContent);
        offerApproveDy.set("enable", "0");
        offerApproveDy.set("id", ORM.create().genLongId(offerApproveDy.getDynamicObjectType().getName()));
        OfferBillServiceHelper.getInstance().saveOfferBill(offerApproveDy);

        //第二步：弹出offer审批单编辑页面
        IFormView view = showOfferBill(offerApproveDy, applyContent, dataEntity);

        // approve_submit runs on the embedded view on the server; sendFormAction then sends that
        // view's state to the client.
        operationResult = view.invokeOperation("approve_submit");
        getView().sendFormAction(view);
        LOG.info("OfferBaseBtnSubmitPlugin.closedCallBack {}", operationResult);
        // A null result, a failed result or a need to assign approvers all skip the submit here;
        // the last case continues in closeOfferBill once the approval bill closes.
        if (null != operationResult && operationResult.isSuccess() && !operationResult.isNeedWfAssignPersons()) {
            // 不需要指定审批人时直接走后台逻辑
            Pair<Boolean, Long> pair = service.mokaSubmitOfferWithApprove(dataEntity, offerApproveDy, needSave(), isViewFromCopy(), super.getOperateName(), false);
            handleCopy(pair);
            //处理返回值
            handleExecuteResult(pair);
        }
    }

    /**
     * 处理校验返回值
     *
     * @param pair
     */
    public void handleExecuteResult(Pair<Boolean, Long> pair) {
        Boolean executeFlag = pair.getLeft();
        Long offerId = pair.getRight();
        // The success flag decides between finishing the page and undoing the partial submit.
        if (executeFlag) {
            //成功返回Pair<true,Long>
            getView().showSuccessNotification(OfferSubmitMultiLangConstants.submitSuccess());
            // The cast assumes the page was opened with a BillShowParameter; only its status is
            // changed below.
            BillShowParameter showParameter = (BillShowParameter) getView().getFormShowParameter();
            //非复制界面才处理
            if (!isViewFromCopy()) {
                // 更新字段开关状态
                OfferFieldEditSwitchHelper.getInstance().updateFieldSwitch(getView(), offerId);
            }
            //释放保存时使用的缓存锁
            if (needSave()) {
                // Releases the edit lock held for this offer id and switches to VIEW before the
                // refresh, so the reloaded page is read-only.
                OfferEditMutexHelper.releaseMutex(offerId);
                //刷新为查看态
                showParameter.setStatus(OperationStatus.VIEW);
            }
            //保存附件
            OfferAttachmentService.getInstance().saveAttachment(getView(), getModel(), 0L);
            //去除修改offer标识
            getView().getPageCache().remove("changePeadminOrg");
            //刷新页面
            getView().invokeOperation("refresh");
        } else {
            DynamicObject dataEntity = getModel().getDataEntity(true);
            String salaryType = dataEntity.getString("salarytype");
            //薪酬类型为2时需通知核心人力同步删除offer
            if ("2".equals(salaryType)) {
                Map<String, Object> contentMap = Maps.newHashMapWithExpectedSize(4);
                contentMap.put("offerCode", dataEntity.getString("number"));
                contentMap.put("offerId", dataEntity.getLong("id"));
                contentMap.put("offerStatus", "delete");
                //通知核心人力删除offer
                ProducerExecution.handleExecution("hcdm", contentMap);
            }
            // Rollback goes through the helper's static instance, while the notification only
            // reports the failure.
            OfferBaseSubmitHelper.getInstance().rollbackWhenFail(dataEntity);
            getView().showErrorNotification(OfferSubmitMultiLangConstants.submitFail());
        }
    }

    private void handleCopy(Pair<Boolean, Long> pair) {
        // Copy follow-up runs only for a successful submit and receives the new offer id.
        if (!pair.getLeft()) {
            return;
        }
        OfferBaseSaveService.getInstance().afterSaveSuccessForCopy(getView(), pair.getRight());
    }

    /**
     * 弹窗填写offer单据信息
     */
    private void showChooseSubmitInfoForm() {
        FormShowParameter chooseSubmitInfoParam = new FormShowParameter();
        chooseSubmitInfoParam.setFormId("tso_somk_offersubmitpage");
        chooseSubmitInfoParam.getOpenStyle().setShowType(ShowType.Modal);

        // The modal receives the class name of a second validator to apply to what the user
        // enters.
        chooseSubmitInfoParam.setCustomParam("secondValidatorClass", "kd.tsc.tso.business.domain.moka.offer.validator.OfferBaseSubmitSecondValidator");

        CloseCallBack closeCallBack = new CloseCallBack(this, CLOSE_CALL_BACK_SUBMIT);
        chooseSubmitInfoParam.setCloseCallBack(closeCallBack);
        getView().showForm(chooseSubmitInfoParam);
    }


}
