/*
 * Drives the induction bill page, from opening and prefilling it through saving and closing.
 * preOpenForm sets the caption and status. For a new bill opened from the candidate page,
 * afterCreateNewData prefills it from the candidate file and, when given, the offer. For a loaded
 * bill, afterLoadData and afterBindData embed the head form, copy third-party fields and bind
 * offer plus bill attachments. beforeDoOperation validates a save and stamps applicant, time and
 * number, and afterDoOperation links the saved bill to the candidate and reloads it read-only. The
 * custom params "fromPage", "appfile" and "offerId" and the page cache key "isConfirm" are shared
 * across these handlers. The close and cancel paths release the page mutex and the candidate
 * "applyemp" mutex.
 */
package kd.tsc.tso.formplugin.web.induction.base;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tso.business.domain.attachment.AttachmentService;
import kd.tsc.tso.business.domain.induction.helper.InductionFieldEditSwitchHelper;
import kd.tsc.tso.business.domain.induction.helper.InductionFormHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferOnlyViewHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.induction.InductionServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferAttachmentService;
import kd.tsc.tso.common.constants.offer.multilanguage.InductionOpMultiLangConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tsrbd.business.domain.common.service.TscMutexHelper;
import kd.tsc.tsrbd.business.domain.rewardrule.RewardRuleQFilterHelper;
import kd.tsc.tsrbd.business.utils.BizAttachmentUtil;
import kd.tsc.tsrbd.common.enums.TSRBDPreDataEnum;
import kd.tsc.tsrbd.common.utils.DateUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * @description: 入职
 */
public class InductionInfoEdit extends HRCoreBaseBillEdit implements TabSelectListener, BeforeF7SelectListener {

    /**
     * Callback id that confirmCallBack matches in order to run handleCancelOperate after a Yes
     * answer.
     */
    private static final String CANCEL_OFFER_CONFIRM_FLAG = "cancelOfferConfirm";

    /**
     * Callback id sent with the unsaved-changes confirm in beforeClosed; on Yes, confirmCallBack
     * matches it, releases the locks and closes the page.
     */
    private static final String CLOSE_OFFER_CONFIRM_FLAG = "closeOfferConfirm";

    private static final Log LOG = LogFactory.getLog(InductionInfoEdit.class);

    /**
     * Per-instance helper; initAttachment uses it to look up which offer the current bill belongs
     * to.
     */
    private InductionServiceHelper inductionServiceHelper = InductionServiceHelper.Singleton.INSTANCE.getInstance();

    /**
     * Shared by all instances; supplies the attachments stored against the induction bill itself,
     * as opposed to its offer.
     */
    private static final AttachmentService attachmentService = AttachmentService.Singleton.INSTANCE.getInstance();

    /**
     * 全局打开标签页事件.
     * */
    @Override
    public void preOpenForm(PreOpenFormEventArgs preOpenFormEventArgs) {
        super.preOpenForm(preOpenFormEventArgs);
        BillShowParameter showParameter = (BillShowParameter) preOpenFormEventArgs.getFormShowParameter();
        /*候选人详情页面中调到入职单*/
        if (HRStringUtils.equals((String) showParameter.getCustomParam("fromPage"), "appFilePage")) {
            showParameter.setCaption(InductionOpMultiLangConstants.inductionInfoName()+"-" + showParameter.getCustomParam("name"));
            return;
        }
        // 补偿入参id
        if (showParameter.getPkId() == null && showParameter.getCustomParam("id") != null) {
            showParameter.setPkId(Long.valueOf((String) showParameter.getCustomParam("id")));
        }
        //是否是只读状态
        if (OfferOnlyViewHelper.checkIsOnlyView(showParameter)) {
            showParameter.setStatus(OperationStatus.VIEW);
        }
        // Only busunit and candidatename are loaded, just enough to build a caption such as the
        // bill name followed by "-" and the candidate name; PkId must be set by this point.
        String selectProperties = OfferUtils.getSelectProperties(
                "busunit",
                "candidatename");
        DynamicObject inductionInfoById = InductionFormHelper.Singleton.INSTANCE.getInstance().queryOne(selectProperties,
                Long.parseLong(showParameter.getPkId().toString()));
        showParameter.setCaption(InductionOpMultiLangConstants.inductionInfoName()+"-" + inductionInfoById.getString("candidatename"));
    }

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Both the recruitment-scene and the proposed-department F7 fields route to
        // beforeF7Select, but only recruscene has a case there, so peadminorg opens unfiltered.
        BasedataEdit recruscene = this.getControl("recruscene");
        recruscene.addBeforeF7SelectListener(this);
        BasedataEdit peadminOrg = this.getControl("peadminorg");
        peadminOrg.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String propertyName = beforeF7SelectEvent.getProperty().getName();
        switch (propertyName) {
            //招聘场景根据招聘类型动态过滤
            case "recruscene": {
                // Adds a filter built from the id of the currently selected recruitment type to
                // the list's existing filters, so the picker offers only scenes for that type.
                ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
                DynamicObject type = (DynamicObject) this.getModel().getValue("recrutyp");
                QFilter qFilter = RewardRuleQFilterHelper.queryRecrusceneByRecrutyp(type.getLong("id"));
                formShowParameter.getListFilterParameter().getQFilters().add(qFilter);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        switch (propertyChangedArgs.getProperty().getName()) {
            //证件类型清空证件号码
            case "credentialstype": {
                // When the credentials type is emptied, the number is cleared too, so the bill
                // never keeps a number with no type to go with it.
                DynamicObject credentialsType = this.getModel().getDataEntity(true).getDynamicObject("credentialstype");
                if (HRObjectUtils.isEmpty(credentialsType)) {
                    this.getModel().setValue("credentialsnumber", null);
                }
                break;
            }
            default:
                break;
        }
        // Runs after every property change, not only the credentials case, so each model change is
        // pushed to the view.
        this.getView().updateView();
    }

    /**
     * 加载数据.
     */
    @Override
    public void afterLoadData(EventObject eventObject) {
        super.afterLoadData(eventObject);
        // Shows the embedded head form and copies the third-party fields once the bill's data is
        // in the model.
        initOtherTabInfo();
    }

    /**
     * 绑定数据.
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        /*新增状态初始化附件*/
        if (OperationStatus.ADDNEW.equals(status)) {
            // A new bill has no saved id, so its attachments come only from the offer; a missing
            // or zero offerId leaves the panel empty.
            Long offerId = this.getView().getFormShowParameter().getCustomParam("offerId");
            if (offerId == null || offerId == 0L) {
                return;
            }
            List<Map<String, Object>> attachments = OfferAttachmentService.getInstance().getOfferAttachment(offerId);
            if (CollectionUtils.isNotEmpty(attachments)) {
                // The offer's attachments go through copyAndSaveTempAttachments before binding
                // rather than being bound directly; the early return keeps initAttachment, which
                // needs a saved bill, from running.
                List<Map<String, Object>> list = BizAttachmentUtil.copyAndSaveTempAttachments(attachments);
                AttachmentPanel attachmentpanel = this.getView().getControl("attachmentpanelap");
                attachmentpanel.bindData(list);
            }
            return;
        }
        // Existing bills show the offer's attachments merged with the bill's own; in VIEW status
        // the panel is then disabled, while in EDIT it stays usable.
        initAttachment();
        /*非编辑态下，入职附件设为不可编辑*/
        if (OperationStatus.VIEW.equals(status)) {
            this.getView().setEnable(Boolean.FALSE, "attachmentpanelap");
        }
    }

    private void initAttachment() {
        // Reads offer_id from the stored bill by its PK, then appends the bill's own attachments
        // after the offer's in one list. The panel is bound only when that list is non-empty.
        long inductionId = getInductionId();
        QFilter qFilter = new QFilter("id", "=", inductionId);
        DynamicObject dynamicObject = this.inductionServiceHelper.queryOne("offer_id", new QFilter[]{qFilter});
        List<Map<String, Object>> attachments = OfferAttachmentService.getInstance().getOfferAttachment(dynamicObject.getLong("offer_id"));
        List<Map<String, Object>> attachmentList = attachmentService.getAttachmentList("tso_inductioninfo", inductionId, "attachmentpanelap");
        attachments.addAll(attachmentList);
        if (CollectionUtils.isNotEmpty(attachments)) {
            AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanelap");
            attachmentPanel.bindData(attachments);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate=(AbstractOperate) args.getSource();
        // Every save is checked first: when validateApplyEmp returns true, the save is cancelled
        // with a tip and nothing is stamped.
        if (operate.getOperateKey().equals("save")) {
            if (validateApplyEmp()) {
                args.setCancel(true);
                this.getView().showTipNotification(ResManager.loadKDString("候选人Offer环节未完成，或已存在有效的入职协同单据。",
                        "InductionInfoEdit_2", "tsc-tso-formplugin",new Object[]{}));
                return;
            }
            // Applicant and apply time are overwritten with the current user and time on each
            // save, and an empty probation term defaults to 0.
            long currUserId = RequestContext.get().getCurrUserId();
            Date nowDateTime = DateUtils.nowDateTime();
            this.getModel().getDataEntity(true).set("applicant",currUserId);
            this.getModel().getDataEntity(true).set("applytime",nowDateTime);
            if (this.getModel().getDataEntity(true).get("pperiodterm") == null) {
                this.getModel().getDataEntity(true).set("pperiodterm",0);
            }
            if (this.getView().getFormShowParameter().getStatus() == OperationStatus.ADDNEW) {
                // New bills also need a valid candidate. A missing appfile param or a candidate
                // that is not found cancels silently, while a deleted candidate or an empty
                // proposed department cancels with a tip.
                Object appfileId = this.getView().getFormShowParameter().getCustomParam("appfile");
                if (appfileId == null) {
                    args.setCancel(true);
                    return;
                }
                // 拿到候选人数据，判断候选人是否还有效
                DynamicObject appfileDy = AppFileHelper.queryOne(Long.parseLong(String.valueOf(appfileId)));
                if (HRObjectUtils.isEmpty(appfileDy)) {
                    args.setCancel(true);
                    return;
                }
                if (appfileDy.getBoolean("isdelete")) {
                    this.getView().showTipNotification(ResManager.loadKDString("候选人已删除，请刷新列表选择有效的候选人数据。",
                            "InductionInfoEdit_1", "tsc-tso-formplugin", new Object[]{}));
                    args.setCancel(true);
                    return;
                }
                if (this.getModel().getValue("peadminorg") == null) {
                    this.getView().showTipNotification(ResManager.loadKDString("请按要求填写\"拟入职部门\"。",
                            "InductionInfoEdit_0", "tsc-tso-formplugin", new Object[]{}));
                    args.setCancel(true);
                    return;
                }
                // 设置编码
                this.getModel().getDataEntity().set("number",
                        CodeRuleServiceHelper.getNumber("tso_inductioninfo",
                        this.getModel().getDataEntity(), null));
                // 设置字段开关
                InductionFieldEditSwitchHelper.getInstance().updateFieldSwitch(this.getView());
                return;
            }
            // 设置字段开关
            InductionFieldEditSwitchHelper.getInstance().updateFieldSwitch(this.getView());
        }
        if (operate.getOperateKey().equals("cancel")) {
            // Cancelling puts the page back into VIEW and reloads it, so the edits are discarded
            // and the page turns read-only.
            FormShowParameter showParameter = this.getView().getFormShowParameter();
            showParameter.setStatus(OperationStatus.VIEW);
            this.getView().invokeOperation("refresh");
        }
    }

    /*判断候选人Offer环节是否未完成或已存在有效的入职单据*/
    private boolean validateApplyEmp() {
        // Returns true when the save must be blocked. An edit, an unset candidate or a candidate
        // that cannot be found is never blocked.
        if (this.getView().getFormShowParameter().getStatus() == OperationStatus.EDIT) {
            return Boolean.FALSE;
        }
        long appfileId = this.getModel().getDataEntity().getLong("appfile.id");
        if (appfileId == 0L) {
            return Boolean.FALSE;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
        DynamicObject appfileDy = serviceHelper.queryOne(appfileId);
        if (HRObjectUtils.isEmpty(appfileDy)) {
            return Boolean.FALSE;
        }
        // Reads the offer status, letter state, reply state and induction status through the
        // candidate view entity. An empty id or string means that stage is absent.
        long offerStatusId = appfileDy.getLong("offer.status.id");
        long offerLetterDataStatusId = appfileDy.getLong("offerletter.datastatus.id");
        long offerReplyStatusId = appfileDy.getLong("offerletter.replystatus.id");
        String inductionStatus = appfileDy.getString("inductioninfo.inductionstatus");
        // Allowed when there is no offer status and no induction yet, or when the letter is in
        // effect and accepted with no induction yet. For example, an accepted, effective letter
        // whose candidate already has an induction status returns true.
        if ((offerStatusId == 0L) && HRStringUtils.isEmpty(inductionStatus)) {
            return Boolean.FALSE;
        }
        if ((offerLetterDataStatusId == OfferLetterDataStatus.TAKE_EFFECT.getCode()) && (offerReplyStatusId == OfferLetterReplyStatus.ALR_ACCEPT.getCode()) && HRStringUtils.isEmpty(inductionStatus)) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    @Override
    public void beforeClosed(BeforeClosedEvent beforeClosedEvent) {
        super.beforeClosed(beforeClosedEvent);
        //仅在当前类中检测表单数据变化
        beforeClosedEvent.setCheckDataChange(false);
        String isConfirm = this.getPageCache().get("isConfirm");
        // getPageStatus maps everything except EDIT to VIEW, so the prompt only appears in EDIT
        // with changed data and no earlier Yes recorded in the "isConfirm" cache.
        if (this.getModel().getDataChanged() && this.getPageStatus() != OperationStatus.VIEW && !HRStringUtils.equals(isConfirm, "1")) {
            this.getView().showConfirm(
                    ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。",
                            "OfferInfoAbstractPlugin_1", "tsc-tso-formplugin", new Object[]{}), MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener(CLOSE_OFFER_CONFIRM_FLAG, this));
            // Closing is held until the user confirms; confirmCallBack then closes the page
            // itself and releases the candidate lock.
            beforeClosedEvent.setCancel(true);
            return;
        } else {
            // Nothing is pending, so the page mutex is released right away.
            MutexHelper.release(this.getView());
        }
        // 招聘录用中的入职列表调入
        if (HRStringUtils.equals((String) this.getView().getFormShowParameter().getCustomParam("fromPage"), "appFilePage")) {
            // For pages opened from the candidate page, the candidate's "applyemp" lock on
            // tso_inductioninfo is released as well.
            Object appfileId = this.getView().getFormShowParameter().getCustomParam("appfile");
            // Without an appfile id there is no candidate lock to release.
            if (appfileId != null) {
                TscMutexHelper.releaseMutex("tso_inductioninfo", Long.valueOf(String.valueOf(appfileId)), "applyemp");
            }
        }
    }

    @Override
    public void pageRelease(EventObject e) {
        super.pageRelease(e);
        // Releases the page mutex again when the page is torn down, whichever path closed it.
        MutexHelper.release(this.getView());
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        // Only a Yes answer is acted on; Cancel leaves the page open and its locks held.
        if (result == MessageBoxResult.Yes) {
            // Recording "1" before close() means the beforeClosed that close() triggers skips the
            // prompt and goes straight to its release branch.
            this.getPageCache().put("isConfirm", "1");
            // 取消
            if (HRStringUtils.equals(callBackId, CANCEL_OFFER_CONFIRM_FLAG)) {
                handleCancelOperate();
            }
            // 关闭
            if (HRStringUtils.equals(callBackId, CLOSE_OFFER_CONFIRM_FLAG)) {
                // Mirrors the release that beforeClosed skipped when it deferred the close: first
                // the page mutex, then the candidate lock for pages opened from the candidate
                // page.
                MutexHelper.release(this.getView());
                // 招聘录用中的候选人详情调入
                if (HRStringUtils.equals((String) this.getView().getFormShowParameter().getCustomParam("fromPage"), "appFilePage")) {
                    Object appfileId = this.getView().getFormShowParameter().getCustomParam("appfile");
                    TscMutexHelper.releaseMutex("tso_inductioninfo", Long.valueOf(String.valueOf(appfileId)), "applyemp");
                }
                this.getView().close();
            }
        }
    }

    /**
     * 新增编辑时事件.
     */
    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        // Prefilling happens only when the page is opened from the candidate page; any other new
        // bill starts blank.
        if (!HRStringUtils.equals((String) this.getView().getFormShowParameter().getCustomParam("fromPage"), "appFilePage")) {
            return;
        }
        //初始化head信息
        showOfferHeadInfo();
        // The pre-induction status is set before the appfile checks, so it is kept even when no
        // candidate can be loaded.
        this.getModel().setValue("inductionstatus", InductionStatus.PRE_INDUCTION.getCode());
        Object appfileId = this.getView().getFormShowParameter().getCustomParam("appfile");
        if (appfileId == null) {
            return;
        }
        DynamicObject appfileDy = AppFileHelper.queryOne(Long.parseLong(String.valueOf(appfileId)));
        if (HRObjectUtils.isEmpty(appfileDy)) {
            return;
        }
        // The offer id may be null; then offer is set to null and the offer block below is
        // skipped.
        Long offerId = this.getView().getFormShowParameter().getCustomParam("offerId");
        this.getModel().setValue("offer",offerId);
        // The bill's id is generated up front and set in the model before any save.
        this.getModel().setValue("id", ORM.create().genLongId("tso_inductioninfo"));
        // 关联候选人
        this.getModel().setValue("appfile", appfileDy);
        // 姓名
        this.getModel().setValue("candidatename", appfileDy.get("name"));
        // 商业组织
        this.getModel().setValue("busunit", appfileDy.get("createorg"));
        // Gender, age, nation and working years come from the candidate's résumé and are left
        // unset when it is empty.
        DynamicObject appResDy = appfileDy.getDynamicObject("appres");
        if (!HRObjectUtils.isEmpty(appResDy)) {
            // 性别
            this.getModel().setValue("candidategender", appResDy.get("gender"));
            // 年龄
            this.getModel().setValue("candidateage", appResDy.get("age"));
            // 民族
            this.getModel().setValue("candidatenation", appResDy.get("natreg"));
            // 工作年限
            this.getModel().setValue("candidateworkage", appResDy.get("workingyears"));
        }
        // 最高学历
        this.getModel().setValue("highesteducation", appfileDy.get("highesteducation"));
        // 学校名称
        this.getModel().setValue("schoolname", appfileDy.getLong("highesteduschool.id"));
        // 所学专业
        this.getModel().setValue("specialtycategory", appfileDy.get("highestspecialty"));
        // 联系方式
        this.getModel().setValue("candidatephone", appfileDy.get("phone"));
        // 邮箱
        this.getModel().setValue("candidateemail", appfileDy.get("email"));
        // Credentials come from a certificate record whose rsm matches the candidate's arfrsm. If
        // either is missing, both credential fields stay empty.
        DynamicObject arfRsmDy = appfileDy.getDynamicObject("arfrsm");
        if (!HRObjectUtils.isEmpty(arfRsmDy)) {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tstpm_srscarfmcertificate");
            QFilter qFilter = new QFilter("rsm", "=", arfRsmDy.getLong("id"));
            DynamicObject certificateDy = serviceHelper.loadDynamicObject(qFilter);
            if (!HRObjectUtils.isEmpty(certificateDy)) {
                // 证件类型
                this.getModel().setValue("credentialstype", certificateDy.get("certtype"));
                // 证件号码
                this.getModel().setValue("credentialsnumber", certificateDy.get("certnumber"));
            }
        }
        // This candidate-based department, like the post and scene below, is overwritten by the
        // offer's value when an offer id is present.
        this.getModel().setValue("adminorg", appfileDy.get("adminorg"));
        DynamicObject positionDy = appfileDy.getDynamicObject("position");
        if (!HRObjectUtils.isEmpty(positionDy)) {
            // 招聘岗位
            this.getModel().setValue("recruposi", positionDy.get("id"));
            // 招聘场景
            DynamicObject recruSceneDy = positionDy.getDynamicObject("recruscene");
            if (!HRObjectUtils.isEmpty(recruSceneDy)) {
                this.getModel().setValue("recruscene", recruSceneDy.get("id"));
            }
        }
        // 招聘类型(默认社会招聘)
        this.getModel().setValue("recrutyp", TSRBDPreDataEnum.RECRUTYP_SOCIALRECRUITMENT.getId());
        // 申请人
        this.getModel().getDataEntity(true).set("applicant",RequestContext.get().getCurrUserId());
        // 申请日期
        this.getModel().getDataEntity(true).set("applytime",DateUtils.nowDateTime());
        // The bill name is the candidate's name followed by the offer name suffix.
        this.getModel().setValue("name", appfileDy.get("name") + OfferMultilingualConstants.getOfferNameSuffix());
        // The number is read for the entity as filled so far, and save later replaces it in
        // beforeDoOperation.
        String number = CodeRuleServiceHelper.readNumber("tso_inductioninfo", this.getModel().getDataEntity(true), null);
        this.getModel().setValue("number", number);
        // Defaults to 0 so the term is never empty; an offer replaces it below, e.g. 0 becomes the
        // offer's pperiodterm.
        this.getModel().setValue("pperiodterm", 0);
        // 从Offer中带入字段
        if (offerId != null && offerId != 0L) {
            // Offer values win over the candidate values set above for adminorg, recruposi,
            // recruscene and pperiodterm, and add the rest of the employment terms.
            DynamicObject offerDy = OfferServiceHelper.getInstance().queryOne(offerId);
            this.getModel().setValue("adminorg", offerDy.get("adminorg"));
            this.getModel().setValue("recruposi", offerDy.get("recruposi"));
            this.getModel().setValue("recruscene", offerDy.get("recruscene"));
            this.getModel().setValue("peadminorg", offerDy.get("peadminorg"));
            this.getModel().setValue("pecompany", offerDy.get("pecompany"));
            this.getModel().setValue("placework", offerDy.get("placework"));
            this.getModel().setValue("postassignmode", offerDy.get("postassignmode"));
            this.getModel().setValue("peposition", offerDy.get("peposition"));
            this.getModel().setValue("pestdposition", offerDy.get("pestdposition"));
            this.getModel().setValue("jobscm", offerDy.get("jobscm"));
            this.getModel().setValue("jobscm", offerDy.get("jobscm"));
            this.getModel().setValue("pejob", offerDy.get("pejob"));
            this.getModel().setValue("jobgrade", offerDy.get("jobgrade"));
            this.getModel().setValue("joblevel", offerDy.get("joblevel"));
            this.getModel().setValue("laborreltypecls", offerDy.get("laborreltypecls"));
            this.getModel().setValue("emprelationtype", offerDy.get("emprelationtype"));
            this.getModel().setValue("positiontype", offerDy.get("positiontype"));
            this.getModel().setValue("depcytype", offerDy.get("depcytype"));
            this.getModel().setValue("supervisor", offerDy.get("supervisor"));
            this.getModel().setValue("pemploymenttime", offerDy.get("pemploymenttime"));
            this.getModel().setValue("ishaveperiodterm", offerDy.get("ishaveperiodterm"));
            this.getModel().setValue("pperiodterm", offerDy.get("pperiodterm"));
            this.getModel().setValue("pperiodtermunit", offerDy.get("pperiodtermunit"));
        }
        // The third-party system is always taken from the candidate, whether or not an offer was
        // given.
        this.getModel().setValue("tpsys", appfileDy.get("tpsys"));
    }

    /**
     * 处理取消操作
     */
    private void handleCancelOperate() {
        // Releases the page mutex and clears the cached field-switch entry, so the next edit does
        // not reuse a stale switch state.
        MutexHelper.release(this.getView());
        this.getPageCache().put("fieldSwitchCacheKey", null);
    }


    /**
     * 初始化其他tab信息
     */
    private void initOtherTabInfo() {
        // The head form is shown first, then the third-party fields are copied from the stored
        // JSON.
        showOfferHeadInfo();
        initTpFieldInfo();
    }

    private void initTpFieldInfo() {
        // 第三方系统字段
        DynamicObject offerObj = this.getModel().getDataEntity(true);
        // tpsysfield holds a JSON object. When it is null or empty nothing is set, and a key
        // missing from the JSON sets its field to null.
        String sysFieldStr = offerObj.getString("tpsysfield");
        if (StringUtils.isEmpty(sysFieldStr)) {
            return;
        }
        JSONObject sysFieldMap = JSONObject.parseObject(sysFieldStr);
        this.getModel().setValue("tppositiondepartment", sysFieldMap.get("tppositiondepartment"));
        this.getModel().setValue("tppeadminorg", sysFieldMap.get("tppeadminorg"));
        this.getModel().setValue("tpplacework", sysFieldMap.get("tpplacework"));
    }

    /**
     * 展示offer头部信息
     */
    private void showOfferHeadInfo() {
        // The head status is EDIT or VIEW only, so an ADDNEW page shows its head as VIEW.
        OperationStatus pageStatus = getPageStatus();
        FormShowParameter headInfoParam = new FormShowParameter();
        headInfoParam.setFormId("tso_inductionhead");
        headInfoParam.getOpenStyle().setTargetKey("infohead");
        headInfoParam.getOpenStyle().setShowType(ShowType.InContainer);
        headInfoParam.setStatus(pageStatus);
        /* 候选人传入商业组织 */
        if (HRStringUtils.equals((String) this.getView().getFormShowParameter().getCustomParam("fromPage"), "appFilePage")) {
            headInfoParam.setCustomParam("busunit.name", this.getView().getFormShowParameter().getCustomParam("busunit.name"));
            headInfoParam.setCustomParam("fromPage", "appFilePage");
            // The model's number is used when it is set and non-empty. Otherwise a number is read
            // for a fresh empty tso_inductioninfo object.
            if (this.getModel().getValue("number") != null && !"".equals(this.getModel().getValue("number"))) {
                headInfoParam.setCustomParam("number", this.getModel().getValue("number"));
            } else {
                headInfoParam.setCustomParam("number", CodeRuleServiceHelper.readNumber("tso_inductioninfo", BusinessDataServiceHelper.newDynamicObject("tso_inductioninfo"), null));
            }
            this.getView().showForm(headInfoParam);
            return;
        }
        // Other paths pass the bill's PK, which is 0 when the page has none.
        headInfoParam.setCustomParam("id", getInductionId());
        this.getView().showForm(headInfoParam);
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {

    }

    /**
     * 获取单据ID
     *
     * @return 入职单据ID
     */
    private long getInductionId() {
        // Returns 0 when the page has no PkId. toString followed by parseLong accepts a PK held as
        // either a Long or a String.
        long pkId = 0L;
        BillShowParameter offerParameter = (BillShowParameter) this.getView().getFormShowParameter();
        Object id = offerParameter.getPkId();
        if (Objects.nonNull(id)) {
            pkId = Long.parseLong(id.toString());
        }
        return pkId;
    }

    /**
     * 获取页面状态
     *
     * @return 页面状态
     */
    private OperationStatus getPageStatus() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus pageStatus = formShowParameter.getStatus();
        // Every status other than EDIT, including ADDNEW, is reported as VIEW; beforeClosed and
        // showOfferHeadInfo both rely on this.
        if (pageStatus == OperationStatus.EDIT) {
            return pageStatus;
        }
        return OperationStatus.VIEW;
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        if (afterDoOperationEventArgs.getOperateKey().equals("save")
                && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            // After a successful save from the candidate page, the candidate is linked to this
            // bill only when it has no induction yet, so an existing link is never overwritten.
            if (HRStringUtils.equals((String) this.getView().getFormShowParameter().getCustomParam("fromPage"),
                    "appFilePage")) {
                // 更新候选人状态
                HRBaseServiceHelper appfileServiceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
                QFilter appFileFilter = new QFilter("id", "=", this.getModel().getDataEntity().getLong("appfile.id"));
                DynamicObject appfileDy = appfileServiceHelper.queryOne("id,inductioninfo", new QFilter[]{appFileFilter});
                if (!HRObjectUtils.isEmpty(appfileDy) && appfileDy.getLong("inductioninfo_id") == 0L) {
                    appfileDy.set("inductioninfo_id", this.getModel().getDataEntity().getLong("id"));
                    appfileServiceHelper.update(new DynamicObject[]{appfileDy});
                }
                // The page switches to VIEW and reloads, then returns without releasing the page
                // mutex; beforeClosed and pageRelease release it later.
                FormShowParameter showParameter = this.getView().getFormShowParameter();
                showParameter.setStatus(OperationStatus.VIEW);
                this.getView().invokeOperation("refresh");
                return;
            }
            // Other saves re-read the bill by its model id; a bill flagged deleted shows a tip and
            // stops before anything is written.
            DynamicObject offerObj = InductionFormHelper.Singleton.INSTANCE.getInstance().queryOne(this.getModel().getValue("id"));
            // Offer是否已被删除
            if (offerObj.getBoolean("isdelete")) {
                this.getView().showTipNotification(OfferMultilingualConstants.offerIsDelete());
                return;
            }
            // 申请人
            long currUserId = RequestContext.get().getCurrUserId();
            // The applicant is set to the current user again, then the whole entity is written
            // with updateOne after the platform save.
            this.getModel().getDataEntity(true).set("applicant",currUserId);
            // 保存入职单据
            InductionServiceHelper.Singleton.INSTANCE.getInstance().updateOne(this.getModel().getDataEntity(true));
            // Reloading in VIEW ends editing, so the page mutex is released right after.
            FormShowParameter showParameter = this.getView().getFormShowParameter();
            showParameter.setStatus(OperationStatus.VIEW);
            this.getView().invokeOperation("refresh");
            //释放Offer
            MutexHelper.release(this.getView());
        }
        // Cancel already switched the page to VIEW in beforeDoOperation; here the page mutex is
        // released once the operation has run.
        if (afterDoOperationEventArgs.getOperateKey().equals("cancel")) {
            //取消后释放Offer
            MutexHelper.release(this.getView());
        }
    }
}
