/*
 * Drives the edit and view form for an offer letter change bill: it checks view permission and
 * sets the caption before opening, shows or hides buttons, and fills the header labels and three
 * embedded tab pages. Save, submit, modify and delete are gated by checkPosition against the
 * stored bill, its offer's process state and its status, and by field checks on the embedded
 * change page. Submit takes one of two paths: when letter approval is configured it submits at
 * once, and otherwise it cancels the operation and asks for confirmation first, submitting in
 * confirmCallBack. openEditForm caches the embedded change page's id, which save and submit later
 * read to reach that child view. Successful save, submit or revoke returns the form to view
 * status, refreshes it and releases the offer edit lock, which closing the form also releases.
 */
package kd.tsc.tso.formplugin.web.offer.letter.change;

import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.tsc.tso.business.domain.offer.helper.ChangeLetterBillHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferStatusHelper;
import kd.tsc.tso.business.domain.offer.service.OfferBaseService;
import kd.tsc.tso.business.domain.offer.service.btnservice.delete.LetterChangeBillDeleteService;
import kd.tsc.tso.business.domain.offer.service.changeletter.OfferLetterChangeBtnService;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDeleteMultiLangConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferLtrChgBillMultiLangConstatns;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.formplugin.web.offer.letter.change.model.LetterChangeBillModel;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.springframework.util.ObjectUtils;

/**
 * Form plugin whose handlers share no instance fields: every step reloads the bill from the model
 * or the database, and the only state kept between events is the child page id in the page cache.
 */
public class ChangeLetterBillEdit extends HRDataBaseEdit {

    /**
     * Supplies the per-button permission and visibility maps used before opening and before
     * binding.
     */
    private static final OfferLetterChangeBtnService btnService = OfferLetterChangeBtnService.Singleton.INSTANCE.getInstance();
    /**
     * offer基础服务
     */
    private static final OfferBaseService offerBaseService = OfferBaseService.init();

    /**
     * Loads, saves and submits change letter bills; it is used both by instance handlers and by
     * the static checkPosition.
     */
    private static final ChangeLetterBillHelper changeLetterBillHelper = ChangeLetterBillHelper.getInstance();

    /**
     * Performs the actual deletion once the delete confirmation is accepted and the permission
     * check passes.
     */
    private static final LetterChangeBillDeleteService billDeleteService = LetterChangeBillDeleteService.getInstance();

    /**
     * Callback id for the submit confirmation when the form is not in edit status; that path
     * submits without the embedded change page.
     */
    private static final String KEY_CONFIRM_CALL_BACK = "billSubmitConfirmCallBack";

    /**
     * Callback id for the submit confirmation in edit status; that path re-validates the embedded
     * change page before submitting.
     */
    private static final String KEY_CONFIRM_CALL_EDIT_BACK = "editBillSubmitConfirmCallBack";
    /**
     * 容器-offer变更信息
     */
    private static final String KEY_CHANGETABPAGEAP = "changetabpageap";

    /**
     * 容器-offer
     */
    private static final String KEY_OFFERTABPAGEAP = "offertabpageap";

    /**
     * 容器-信函
     */
    private static final String KEY_LETTERTABPAGEAP = "lettertabpageap";

    /**
     * Panel hidden in afterBindData when the form is opened with a businessKey custom parameter.
     */
    private static final String KEY_FLEXPANELAP2= "flexpanelap2";


    /**
     * Maps operation keys not handled inline in beforeDoOperation to static handlers; only
     * bar_delete is registered, so any other key falls through without action.
     */
    private static final Map<String, Consumer<LetterChangeBillModel>> CLICK_ACTION = Maps.newHashMapWithExpectedSize(8);

    /**
     * Used by checkPosition for the bar_delete pre-check, which returns a non-empty message when
     * deletion is not allowed.
     */
    private static LetterChangeBillDeleteService changeBillDeleteService = LetterChangeBillDeleteService.getInstance();

    static {
        // A method reference to a static method, so the handler receives the view, plugin and
        // event args through LetterChangeBillModel instead of this.
        CLICK_ACTION.put("bar_delete", ChangeLetterBillEdit::doDeleteBill);
    }

    /**
     * Runs before the form is created, so a cancel here keeps the bill from opening at all.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs preOpenFormEventArgs) {
        super.preOpenForm(preOpenFormEventArgs);
        // The app id decides whether the permission check below is skipped.
        String appId = preOpenFormEventArgs.getFormShowParameter().getAppId();
        FormShowParameter formShowParameter = preOpenFormEventArgs.getFormShowParameter();
        if (formShowParameter instanceof BillShowParameter) {
            BillShowParameter billShowParameter = (BillShowParameter) formShowParameter;
            Object pkId = billShowParameter.getPkId();
            // May return null for an unknown id; both the permission check and the caption update
            // tolerate that.
            DynamicObject letterChgBill = changeLetterBillHelper.loadSingle(pkId);
            if (!"wftask".equals(appId)) { //口令工作流不考虑
                //校验权限
                checkPerm(preOpenFormEventArgs, letterChgBill);
            }
            // The caption becomes the bill's applyname only when one is stored; otherwise the
            // default caption stays.
            if (letterChgBill != null && !HRStringUtils.isEmpty(letterChgBill.getString("applyname"))) {
                formShowParameter.setCaption(letterChgBill.getString("applyname"));
            }
        }
    }

    /**
     * 权限校验
     *
     * @param preOpenFormEventArgs
     */
    private void checkPerm(PreOpenFormEventArgs preOpenFormEventArgs, DynamicObject letterChgBill) {
        // A null bill skips the check entirely, so the form opens without a permission decision.
        Optional.ofNullable(letterChgBill).ifPresent(billObj -> {
            DynamicObject offerObj = letterChgBill.getDynamicObject("offer");
            // Permission is scoped to the business unit of the bill's offer, not to the bill
            // itself.
            long busunitId = offerObj.getLong("busunit.id");
            Map<String, Boolean> btnMap = btnService.checkBtnPerm(busunitId, Collections.singletonList("btn_view"));
            // Only the btn_view entry of the returned map is read, and false cancels opening with
            // a localized message.
            if (!btnMap.get("btn_view")) {
                preOpenFormEventArgs.setCancel(true);
                preOpenFormEventArgs.setCancelMessage(OfferLtrChgBillMultiLangConstatns.notBillViewPerm());
            }
        });
    }


    /**
     * Splits the service's button map by its boolean value and applies visibility in two batches,
     * so any button the map omits keeps its designed visibility.
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        //按钮权限
        OperationStatus opStatus = this.getView().getFormShowParameter().getStatus();
        // Calls with true, as throughout this class, to get the model's current entity.
        DynamicObject letterBillObj = this.getModel().getDataEntity(true);
        long offerId = letterBillObj.getLong("offer.id");
        // The decision depends on the form status, so the same bill shows different buttons in
        // view and edit status.
        Map<String, Boolean> btnMap = btnService.getBillShowButtons(opStatus, letterBillObj, offerId);
        List<String> showBtn = new LinkedList<>();
        List<String> hideBtn = new LinkedList<>();
        //设置按钮状态
        btnMap.forEach((btn, perm) -> {
            if (perm) {
                showBtn.add(btn);
            } else {
                hideBtn.add(btn);
            }

        });
        this.getView().setVisible(true, showBtn.toArray(new String[0]));
        this.getView().setVisible(false, hideBtn.toArray(new String[0]));
    }

    /**
     * Each branch is chosen by operation key; setting cancel on args stops the platform from
     * running the operation.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        // Cancel does not stop the operation; it switches the form back to view status and
        // refreshes so the saved state is shown.
        if ("cancel".equals(operate.getOperateKey())) {//新增单据，暂存后。点取消，回到保存后页面
            FormShowParameter showParameter = this.getView().getFormShowParameter();
            showParameter.setStatus(OperationStatus.VIEW);
            this.getView().invokeOperation("refresh");
        } else if ("save".equals(operate.getOperateKey())) {
            // checkPosition both decides and shows its own tip, so this branch only cancels.
            if (!checkPosition(operate, this.getView())) {
                //操作前置判断（如果无法操作则取消操作）
                args.setCancel(true);
                return;
            }
            //暂存
            DynamicObject dbBill = ChangeLetterBillHelper.getInstance().loadSingle(this.getModel().getDataEntity(true).getLong("id"));
            // The page id was cached by openEditForm; if that form was never opened in this
            // session the lookup finds no child view.
            String ltrChgPageKey = this.getView().getPageCache().get("CACHE_KEY_OFFERLTRCHAGE_PAGEKEY");
            IFormView ltrChgView = this.getView().getView(ltrChgPageKey);
            doSave(args, ltrChgView, dbBill);
        } else if ("submit".equals(operate.getOperateKey())) {
            //提交或重新提交
            if (!checkPosition(operate, this.getView())) {
                //操作前置判断（如果无法操作则取消操作）
                args.setCancel(true);
                return;
            }


            //提交或重新提交
            OperationStatus opStatus = this.getView().getFormShowParameter().getStatus();
            // The key test always holds inside this branch, so editStatus simply means the form is
            // in EDIT status.
            boolean editStatus = "submit".equals(operate.getOperateKey()) && OperationStatus.EDIT.equals(opStatus);
            String callBack = editStatus ? KEY_CONFIRM_CALL_EDIT_BACK : KEY_CONFIRM_CALL_BACK;
            //offerLetter参数是否走审批
            int letterAudit = OfferParamConfigService.getInstance().getOfferLetterApprovalConfig();
            // Any config value other than 1 means no approval: the operation is cancelled here and
            // the real submit happens in confirmCallBack after the user confirms.
            if (letterAudit != 1) {
                this.getView().showConfirm(OfferLtrChgBillMultiLangConstatns.letterNoAudit(),
                        MessageBoxOptions.OKCancel, new ConfirmCallBackListener(callBack, this));
                args.setCancel(true);
            } else {
                DynamicObject dbBill = ChangeLetterBillHelper.getInstance().loadSingle(this.getModel().getDataEntity(true).getLong("id"));
                String ltrChgPageKey = this.getView().getPageCache().get("CACHE_KEY_OFFERLTRCHAGE_PAGEKEY");
                IFormView ltrChgView = this.getView().getView(ltrChgPageKey);
                // With approval configured, the submit runs inside this operation, and a failure
                // cancels it through setErrorMessage.
                doSubmit(args, ltrChgView, dbBill, editStatus);
            }
        } else if (HRStringUtils.equals("modify", operate.getOperateKey())) {//修改
            //判断是否能够修改
            if (!checkPosition(operate, this.getView())) {
                //操作前置判断（如果无法操作则取消操作）
                args.setCancel(true);
                return;
            }
        } else {
            // Wraps the view, this plugin and the args so a static handler can cancel the
            // operation or show a confirm bound to this plugin.
            LetterChangeBillModel billModel = LetterChangeBillModel
                    .build().setFormView(this.getView()).setFormPlugin(this).setOperationEventArgs(args);
            // Keys without a registered handler are ignored here.
            Optional.ofNullable(CLICK_ACTION.get(operate.getOperateKey())).ifPresent(action -> action.accept(billModel));
        }

    }

    /**
     * When the position check passes, the operation is not cancelled here; the confirm box only
     * schedules the deleteBillConfirm callback, where deletion happens.
     */
    private static void doDeleteBill(LetterChangeBillModel letterChangeBillModel) {
        AbstractOperate operate = (AbstractOperate) letterChangeBillModel.getOperationEventArgs().getSource();
        if (!checkPosition(operate, letterChangeBillModel.getFormView())) {
            //操作前置判断（如果无法操作则取消操作）
            letterChangeBillModel.getOperationEventArgs().setCancel(true);
        } else {
            letterChangeBillModel.getFormView().showConfirm(OfferDeleteMultiLangConstants.deleteLetterChangeBillConfirmBox(),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener("deleteBillConfirm", letterChangeBillModel.getFormPlugin()));
        }
    }

    /**
     * Save always validates the required fields because it passes true to checkField; a failed
     * check or a failed helper result cancels the operation.
     */
    public void doSave(BeforeDoOperationEventArgs args, IFormView ltrChgView, DynamicObject dbBill) {
        //校验字段必填
        if (checkField(ltrChgView,true)) {
            args.setCancel(true);
            return;
        }

        OperationResult ltrOptResult = changeLetterBillHelper.saveChangeLetterBill(ltrChgView, dbBill);
        //错误消息提示
        setErrorMessage(ltrOptResult, args);
    }

    /**
     * Unlike save, the required field check runs only in edit status; the final false argument
     * marks this as the direct submit path, the confirm callbacks pass true.
     */
    public void doSubmit(BeforeDoOperationEventArgs args, IFormView ltrChgView, DynamicObject dbBill, boolean editStatus) {
        //校验字段必填
        if (checkField(ltrChgView,editStatus)) {
            args.setCancel(true);
            return;
        }
        OperationResult ltrOptResult = changeLetterBillHelper.submitChangeLetterBill(ltrChgView, dbBill,editStatus,false);
        //错误消息提示
        setErrorMessage(ltrOptResult, args);
    }


    /**
     * On failure, only the first validation result's error messages are shown, joined with no
     * separator, and the operation is cancelled; success leaves args untouched.
     */
    public void setErrorMessage(OperationResult ltrOptResult, BeforeDoOperationEventArgs args) {
        if (!ltrOptResult.isSuccess()) {
            List<ValidateResult> validateErrors = ltrOptResult.getValidateResult().getValidateErrors();
            List<OperateErrorInfo> operateErrorInfos = validateErrors.get(0).getAllErrorInfo();
            List<String> messages = operateErrorInfos.stream().map(OperateInfo::getMessage)
                    .collect(Collectors.toList());
            getView().showTipNotification(String.join("", messages));
            args.setCancel(true);
        }
    }

    /**
     * Returns true when a required value is missing, meaning the caller must stop; outside edit
     * status nothing is checked and it returns false.
     */
    public boolean checkField(IFormView ltrChgView,boolean editStatus) {
        //不处理保存和提交前的子页面是属性
        if(!editStatus) return false;
        IDataModel model = ltrChgView.getModel();
        Object validTime = model.getValue("newvalidtime");
        // The change reason is multilingual, so its text in the current locale is what gets
        // checked.
        String changereason = ((OrmLocaleValue) model.getValue("changereason")).getLocaleValue();
        DataEntityPropertyCollection collection = model.getDataEntity(true).getDynamicObjectType().getProperties();

        return checkFieldValue(validTime, "", collection, changereason);
    }

    /**
     * Builds the list of missing field labels into msg; for example, with no valid time and an
     * empty reason the tip reads the two display names joined by 、 followed by the not-null text.
     */
    public boolean checkFieldValue(Object validTime, String msg, DataEntityPropertyCollection collection, String changereason) {
        //判断filed是否为空，为空则不可以保存提交
        if (validTime == null) {
            msg = collection.get("newvalidtime").getDisplayName().getLocaleValue();
        }
        // Only an empty string counts as a missing reason.
        if ("".equals(changereason)) {
            if (!"".equals(msg)) {
                msg += "、";
            }
            msg += collection.get("changereason").getDisplayName().getLocaleValue();
        }
        if (!"".equals(msg)) {
            getView().showTipNotification(msg + OfferLtrChgBillMultiLangConstatns.notNull());
            return true;
        }
        return false;
    }

    /**
     * Shared gate for save, submit, modify and bar_delete: it shows its own tip when refusing, and
     * returns false for any other key.
     */
    private static boolean checkPosition(AbstractOperate operate, IFormView formView) {
        //得到信函变更单
        long letterbillId = formView.getModel().getDataEntity(true).getLong("id");
        // An id of 0 means the bill has never been stored, so no operation is allowed on it yet.
        if (letterbillId == 0) {
            //新增单据，不可操作
            return false;
        }
        // Uses the stored bill, not the form's in-memory values, to judge status and flags.
        DynamicObject letterBillObj = changeLetterBillHelper.loadSingle(letterbillId);
        //offer
        DynamicObject offerObj = letterBillObj.getDynamicObject("offer");
        /*
         * 是否在流程中（操作条件）
         */
        boolean appfileProcess = offerBaseService.getAppfileProcess(offerObj.getLong("id"));
        // Save and submit return directly from their case, while modify and bar_delete break out
        // to the final true when their checks pass.
        switch (operate.getOperateKey()) {
            case "save":
            case "submit":
                boolean isNext = tipNoProcessMsg(formView, operate, appfileProcess);
                if (!isNext) {
                    return isNext;
                }
                //判断offer信函变更状态
                OfferAuditStatus auditStatus = OfferAuditStatus.getStatusByCode(letterBillObj.getString("billstatus"));
                //定义匹配状态
                boolean isNoMatchStatus = auditStatus == OfferAuditStatus.TEMPORARY || auditStatus == OfferAuditStatus.WAIT_RESUBMIT ? false : true;
                //操作提示
                return tipNoMatchStatus(formView, operate, isNoMatchStatus);
            case "modify":
                // A bill flagged by deletestatus cannot be modified.
                if (letterBillObj.getBoolean("deletestatus")) {
                    formView.showTipNotification(OfferDeleteMultiLangConstants.noLetterChangeBill());
                    return false;
                }
                break;
            case "bar_delete":
                // The delete service reports the refusal reason as text; an empty result means
                // deletion may go ahead.
                String checkResult = changeBillDeleteService.checkCondition(letterBillObj);
                if (HRStringUtils.isNotEmpty(checkResult)) {
                    formView.showTipNotification(checkResult);
                    return false;
                }

                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Closing the form releases the offer edit lock, but only when the current user holds it.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        DynamicObject letterBillObj = this.getModel().getDataEntity(true);
        long offerId = letterBillObj.getLong("offer.id");
        //界面释放锁
        OfferEditMutexHelper.releaseMutexIfIsCurrentUser(offerId);
    }

    /**
     * checkPosition异常消息提示
     *
     * @param formView         表单视图
     * @param operate          操作
     * @param appfileProcess   是否在流程中
     * @return 是否操作
     */
    public static boolean tipNoProcessMsg(IFormView formView, AbstractOperate operate, boolean appfileProcess) {
        // Refuses when the offer's application file is not in process, formatting the operation's
        // localized name into the message.
        if (!appfileProcess) {//不在流程中
            String tipMsg = OfferLtrChgBillMultiLangConstatns.appFileNotInProcessError();
            //获取操作名称
            String opName = operate.getOperateName().getLocaleValue();
            formView.showTipNotification(MessageFormat.format(tipMsg, opName));
            return false;
        }
        return true;
    }

    /**
     * checkPosition异常消息提示
     *
     * @param formView         表单视图
     * @param operate          操作
     * @param isNoMatchStatus    是否为不可操作的状态
     * @return 是否操作
     */
    public static boolean tipNoMatchStatus(IFormView formView, AbstractOperate operate, boolean isNoMatchStatus) {
        // Refuses when the status does not match, formatting the operation's localized name into
        // the message in the same way.
        if (isNoMatchStatus) {//状态不匹配
            String tipMsg = OfferLtrChgBillMultiLangConstatns.statusErrorForBill();
            //获取操作名称
            String opName = operate.getOperateName().getLocaleValue();
            formView.showTipNotification(MessageFormat.format(tipMsg, opName));
            return false;
        }
        return true;
    }


    /**
     * 打开变更页面-修改操作
     */
    private BaseShowParameter openEditForm() {
        // Opens the change valid edit form inside the change tab in EDIT status, keyed by the
        // bill's changelettervalid id.
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId("tso_changelettervalidedit");
        showParameter.getOpenStyle().setTargetKey(KEY_CHANGETABPAGEAP);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setStatus(OperationStatus.EDIT);
        showParameter.setPkId(this.getModel().getDataEntity(true).getLong("changelettervalid.id"));
        this.getView().showForm(showParameter);
        //设置变更单子页面key
        this.getView().getPageCache().put("CACHE_KEY_OFFERLTRCHAGE_PAGEKEY", showParameter.getPageId());
        return showParameter;
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // A businessKey custom parameter hides the panel, as in a process view of the bill.
        Object customParam = this.getView().getFormShowParameter().getCustomParam("businessKey");
        if (!ObjectUtils.isEmpty(customParam)) {
            //流程查看界面中请求掉后台接口进行处理
            this.getView().setVisible(Boolean.FALSE, new String[]{KEY_FLEXPANELAP2});
        }
        // A bill that could not be loaded has no offer for the head or the tabs.
        if (this.getModel().getDataEntity(true).getDynamicObject("offer") == null) {
            return;
        }
        //初始化单头信息
        initHeadDetail();
        //初初始化tab页面
        initTab();
    }

    /**
     * 单头信息
     */
    private void initHeadDetail() {
        //获取变更信函单
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        //offer
        DynamicObject offer = dataEntity.getDynamicObject("offer");
        //招聘类型
        DynamicObject recruitType = offer.getDynamicObject("recrutyp");
        // Reads the recruitment type through the offer's recrutyp reference.
        String recruitTypeString = recruitType.getString("name");
        Label label = this.getControl("recrutyp");
        label.setText(recruitTypeString);
        //状态
        Label auditStatusLabel = this.getView().getControl("status");
        String auditStatus = dataEntity.getString("billstatus");
        // The status code is mapped to the enum, which supplies both the label text and the
        // control metadata.
        OfferAuditStatus auditStatusEnum = OfferAuditStatus.getStatusByCode(auditStatus);
        Map<String, Object> statusMetaDataMap = OfferStatusHelper.getStatusMetaDataMap(auditStatusEnum);
        // Control metadata is updated before the text is set, so the label takes the style for the
        // current status.
        this.getView().updateControlMetadata("status", statusMetaDataMap);
        auditStatusLabel.setText(auditStatusEnum.getName());
        //业务单元
        Label busUnitLabel = this.getControl("busunit");
        busUnitLabel.setText(offer.getString("busunit.name"));

    }

    /**
     * 初始化tab页面
     */
    private void initTab() {
        //获取变更信函单
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObject offerLetter = dataEntity.getDynamicObject("offerletter");
        DynamicObject offer = dataEntity.getDynamicObject("offer");
        // The change tab depends on the form status: view status shows the read-only tab form,
        // edit status opens the edit form, which also caches its page id.
        DynamicObject change = dataEntity.getDynamicObject("changelettervalid");
        //界面状态
        OperationStatus operationStatus = this.getView().getFormShowParameter().getStatus();
        //初始化变更信息页面
        if (!operationStatus.equals(OperationStatus.EDIT)) {
            // The read-only change tab gets the id as a custom parameter instead of a primary key.
            initChangeView(this.getView(), change.getLong("id"), "tso_changelettervalidtab", KEY_CHANGETABPAGEAP);
        } else {
            //变更页面-修改操作
            openEditForm();
        }
        //初始化offer信息页面
        initView(this.getView(), offer.getLong("id"), "tso_somk_offerbase", KEY_OFFERTABPAGEAP);
        //初始化信函页面
        showLetterForm(offerLetter.getLong("id"));
    }

    /**
     * Opens a form by primary key in VIEW status inside the given container.
     */
    private void initView(IFormView view, Long pkId, String formId, String targetKey) {
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setPkId(pkId);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setSendToClient(true);
        view.showForm(showParameter);
    }

    /**
     * Differs from initView only in passing the record id as the custom parameter id instead of a
     * primary key.
     */
    private void initChangeView(IFormView view, Long pkId, String formId, String targetKey) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId(formId);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.setCustomParam("id", pkId);
        showParameter.getOpenStyle().setTargetKey(targetKey);
        showParameter.setSendToClient(true);
        view.showForm(showParameter);
    }

    /**
     * The letter preview form receives the letter id as the letterid custom parameter.
     */
    private void showLetterForm(long letterId) {
        FormShowParameter letterParameter = new FormShowParameter();
        letterParameter.setFormId("tso_offerletter_preview");
        letterParameter.getOpenStyle().setTargetKey(KEY_LETTERTABPAGEAP);
        letterParameter.getOpenStyle().setShowType(ShowType.InContainer);
        //信函预览
        letterParameter.setCustomParam("letterid", letterId);
        this.getView().showForm(letterParameter);
    }

    /**
     * Runs after the platform operation, so it can react to its success before the form changes
     * status.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // A cancelled edit releases the view's lock through MutexHelper, separate from the offer
        // lock released below.
        if (afterDoOperationEventArgs.getOperateKey().equals("cancel")) {
            //直接取消操作
            MutexHelper.release(this.getView());
        }
        //操作结果
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // A key counts when it appears in the comma-joined text, so revoke, save and submit
        // qualify.
        String ops = String.join(",", "revoke","save","submit");
        // Success switches to view status, refreshes and releases the offer lock, since editing
        // has ended.
        if (ops.contains(afterDoOperationEventArgs.getOperateKey()) && operationResult.isSuccess()) {
            FormShowParameter showParameter = this.getView().getFormShowParameter();
            showParameter.setStatus(OperationStatus.VIEW);
            this.getView().invokeOperation("refresh");
            //释放界面锁
            DynamicObject letterBillObj = this.getModel().getDataEntity(true);
            long offerId = letterBillObj.getLong("offer.id");
            //界面释放锁
            OfferEditMutexHelper.releaseMutexIfIsCurrentUser(offerId);
        } else if ("modify".equals(afterDoOperationEventArgs.getOperateKey()) && operationResult.isSuccess()) {
            //变更页面-修改操作
            openEditForm();
            this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
            this.getView().invokeOperation("refresh");
        }

    }

    /**
     * Dispatches on callback id: the two submit confirmations and the delete confirmation; any
     * other answer than Yes does nothing.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (callBackId.equals(KEY_CONFIRM_CALL_BACK)) {
            MessageBoxResult result = messageBoxClosedEvent.getResult();
            if (result == MessageBoxResult.Yes) {
                DynamicObject dbBill = ChangeLetterBillHelper.getInstance().loadSingle(this.getModel().getDataEntity(true).getLong("id"));
                // The non-edit confirm path submits without a child view and skips the field
                // check.
                OperationResult ltrOptResult = changeLetterBillHelper.submitChangeLetterBill(null, dbBill, false, true);
                //消息提示
                setNotification(ltrOptResult);
            }
        } else if (callBackId.equals(KEY_CONFIRM_CALL_EDIT_BACK)) {
            MessageBoxResult result = messageBoxClosedEvent.getResult();
            if (result == MessageBoxResult.Yes) {
                DynamicObject dbBill = ChangeLetterBillHelper.getInstance().loadSingle(this.getModel().getDataEntity(true).getLong("id"));
                String ltrChgPageKey = this.getView().getPageCache().get("CACHE_KEY_OFFERLTRCHAGE_PAGEKEY");
                IFormView ltrChgView = this.getView().getView(ltrChgPageKey);
                // The edit path checks the required fields again, since the operation was
                // cancelled and the user may have changed them.
                if (checkField(ltrChgView,true)) {
                    return;
                }
                OperationResult ltrOptResult = changeLetterBillHelper.submitChangeLetterBill(ltrChgView, dbBill, true, true);
                //消息提示
                setNotification(ltrOptResult);
            }
        }else if("deleteBillConfirm".equals(callBackId)){
            MessageBoxResult result = messageBoxClosedEvent.getResult();
            if(result==MessageBoxResult.Yes)
            {
                // The entity id checked for permission is the bill form id when shown from a list,
                // otherwise the form's own id.
                String entityId = "";
                if (this.getView().getFormShowParameter() instanceof ListShowParameter) {
                    entityId = ((ListShowParameter) this.getView().getFormShowParameter()).getBillFormId();
                } else {
                    entityId = this.getView().getFormShowParameter().getFormId();
                }
                // Checks the current user's permission in app tsrsc for this entity against the
                // given permission item.
                if (!PermissionServiceHelper.checkPermission(TSCRequestContext.getUserId(), "tsrsc", entityId, "4715e1f1000000ac")) {
                    HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_formmeta");
                    // Looks up the form's display name by number so the refusal message can name
                    // it.
                    DynamicObject dynamicObject = helper.queryOne(new QFilter("number", "=", entityId).toArray());
                    String format = MessageFormat.format(OfferDeleteMultiLangConstants.noPermError(), dynamicObject.getString("name"));
                    this.getView().showErrorNotification(format);
                    return;
                }
                // Deletes using the in-memory entity, then returns the success text to the parent
                // and closes the form.
                billDeleteService.deleteBill( this.getModel().getDataEntity(true));
                this.getView().returnDataToParent(OfferDeleteMultiLangConstants.deleteSuccess());
                this.getView().close();
            }
        }
    }

    /**
     * Shared result handler for the confirm callbacks: a failure shows the first validation
     * group's messages, success returns to view status and refreshes.
     */
    public void setNotification(OperationResult ltrOptResult) {
        if (!ltrOptResult.isSuccess()) {
            List<ValidateResult> validateErrors = ltrOptResult.getValidateResult().getValidateErrors();
            List<OperateErrorInfo> operateErrorInfos = validateErrors.get(0).getAllErrorInfo();
            List<String> messages = operateErrorInfos.stream().map(OperateInfo::getMessage)
                    .collect(Collectors.toList());
            getView().showTipNotification(String.join("", messages));
        } else {
            FormShowParameter showParameter = this.getView().getFormShowParameter();
            showParameter.setStatus(OperationStatus.VIEW);
            this.getView().invokeOperation("refresh");
        }
    }
}
