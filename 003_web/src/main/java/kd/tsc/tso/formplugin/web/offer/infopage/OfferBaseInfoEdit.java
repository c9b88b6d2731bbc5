/*
 * Drives the offer detail form. Before opening, it resolves the primary key, view mode and
 * caption, and for workflow-task openings it checks the functional permission and the data-rule
 * permission. After loading, it switches copied offers to edit, then fills the head panel and
 * button visibility, and outside edit mode it embeds child forms for the letter, notice, approval,
 * operation-record and letter-change-record tabs. Cancel and close both go through a confirm
 * dialog when the model has unsaved changes: the page-cache flag isConfirm, set in confirmCallBack
 * after Yes, lets the repeated cancel or close proceed, and the edit mutex is released on the way
 * out. When the form is opened from an application file, afterCreateNewData prefills a new offer
 * from that file, and child page ids are kept in the page cache so later calls can close those
 * embedded pages.
 */
package kd.tsc.tso.formplugin.web.offer.infopage;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.hr.hbp.formplugin.web.util.newhismodel.HisAttachmentTool;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferOnlyViewHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferAttachmentService;
import kd.tsc.tso.business.domain.offer.service.OfferBtnShowService;
import kd.tsc.tso.business.domain.offer.service.btnservice.copy.OfferCopyService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;
import kd.tsc.tso.common.util.OfferShowParamUtils;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.common.util.OfferUniqueKeyUtils;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tsrbd.business.application.external.auth.BizHRCSDataPermissionService;
import kd.tsc.tsrbd.business.domain.common.service.TscMutexHelper;
import kd.tsc.tsrbd.common.enums.TSRBDPreDataEnum;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.lang3.tuple.Pair;

public class OfferBaseInfoEdit extends HRCoreBaseBillEdit implements TabSelectListener, UploadListener {
    private static final Log log = LogFactory.getLog(OfferBaseInfoEdit.class);

    /**
     * Keys of the tab containers that child forms are embedded into; initOtherTabInfo hides or
     * shows all five together depending on edit status.
     */
    private static final String TAB_OFFER_NOTICE = "tab_notice";
    private static final String TAB_OFFER_APPROVE = "tab_approve";
    private static final String TAB_OFFER_OP_RECORD = "tab_oprecord";
    private static final String TAB_OFFER_LETTER = "tab_letter";
    private static final String TAB_CHANGE_OFFER_LETTER_RECORD = "changeofferletterrecord";

    /**
     * Keys of placeholder panels meant for tabs that have nothing to display.
     */
    private static final String FLEX_NO_NOTICE_INFO = "nonoticeinfo";
    private static final String FLEX_NO_APPROVE = "noapprove";

    /**
     * Callback ids handed to ConfirmCallBackListener so confirmCallBack can tell whether the user
     * confirmed a cancel or a close.
     */
    private static final String CANCEL_OFFER_CONFIRM_FLAG = "cancelOfferConfirm";
    private static final String CLOSE_OFFER_CONFIRM_FLAG = "closeOfferConfirm";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 附件控件注册监听器，与通过控件标识动态获取时对应
        HisAttachmentTool.registerAttachments(this.getView(), this);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs preOpenFormEventArgs) {
        super.preOpenForm(preOpenFormEventArgs);

        BaseShowParameter showParameter = (BaseShowParameter) preOpenFormEventArgs.getFormShowParameter();
        // Pages opened from an application file have no saved offer yet, so the caption is built
        // from the passed name and the pk, permission and lookup steps below are skipped.
        if (HRStringUtils.equals((String) showParameter.getCustomParam("fromPage"), "appFilePage")) {
            showParameter.setCaption("Offer-" + showParameter.getCustomParam("name"));
            return;
        }
        // The id custom parameter arrives as a string and is parsed to a Long; it fills the pk
        // only when the caller did not already set one.
        if (showParameter.getPkId() == null && showParameter.getCustomParam("id") != null) {
            showParameter.setPkId(Long.valueOf((String) showParameter.getCustomParam("id")));
        }

        // Read-only openings are forced to view status here, before the form is built.
        if (OfferOnlyViewHelper.checkIsOnlyView(showParameter)) {
            showParameter.setStatus(OperationStatus.VIEW);
        }

        // Workflow-task openings need both the functional query right on the offer list and the
        // data rule for this specific offer; afterwards the form is switched to the tsrsc app in
        // view status.
        if ("wftask".equals(showParameter.getAppId())) {
            // 判断是否有offer管理列表的查询功能权限
            boolean hasPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(),
                    "tsrsc", "tso_somk_offerbaseinfo", "47150e89000000ac");
            if (!hasPerm) {
                preOpenFormEventArgs.setCancel(true);
                preOpenFormEventArgs.setCancelMessage(ResManager.loadKDString("您没有“Offer管理”的“查询”操作的功能权限，请联系管理员。", "OfferBaseInfoEdit_0", "tsc-tso-formplugin"));
                return;
            }
            // 判断是否有数据规则权限
            boolean hasDataPerm = hasDataPermission(Long.valueOf((String) showParameter.getCustomParam("offerId")));
            if (!hasDataPerm) {
                preOpenFormEventArgs.setCancel(true);
                preOpenFormEventArgs.setCancelMessage(ResManager.loadKDString("您没有【Offer管理列表-已申请】【查询】的数据规则权限，请联系管理员。", "OfferBaseInfoEdit_1", "tsc-tso-formplugin"));
            }

            // The same app id, entity and permission item as the checks above are used, so the
            // reopened form matches what was checked.
            showParameter.setAppId("tsrsc");
            showParameter.setBillStatus(BillOperationStatus.VIEW);
            showParameter.setStatus(OperationStatus.VIEW);

            // offerId replaces any pk set earlier, so the caption lookup below reads this offer
            // rather than the task's own id.
            showParameter.setPkId(showParameter.getCustomParam("offerId"));
        }
        // Only busunit and candidatename are selected for the caption; the pk must be non-null by
        // this point because its toString is parsed as a long.
        String selectProperties = OfferUtils.getSelectProperties(new String[]{"busunit","candidatename"});
        DynamicObject offerInfoById = OfferServiceHelper.getInstance().queryOfferInfoById(selectProperties, Long.parseLong(showParameter.getPkId().toString()));
        showParameter.setCaption("Offer-" + offerInfoById.getString("candidatename"));
    }

    /**
     * Super users pass without a query. Otherwise the user's data rule for the offer list query
     * permission is combined with an id filter and matching rows are counted, so a count of 0
     * means the rule excludes this offer and any positive count grants access.
     */
    private boolean hasDataPermission(Long id) {
        long currUserId = RequestContext.get().getCurrUserId();
        boolean superUser = PermissionServiceHelper.isSuperUser(currUserId);
        if (superUser) {
            return true;
        }else {
            QFilter dataRuleFilter = BizHRCSDataPermissionService.getDataRule(currUserId, "tsrsc",
                    "tso_somk_offerbaseinfo", "47150e89000000ac", null);
            QFilter idQFilter = new QFilter("id", "=", id);
            int count = OfferServiceHelper.getInstance().count("tso_somk_offerbaseinfo", new QFilter[]{dataRuleFilter, idQFilter});
            return 0 != count;
        }

    }


    @Override
    public void afterLoadData(EventObject eventObject) {
        super.afterLoadData(eventObject);
        OfferCopyService copyService = OfferCopyService.getInstance();
        if (copyService.isViewFromCopy(getView())) {
            // 设置状态为编辑态
            this.getView().setStatus(OperationStatus.EDIT);
            this.getView().getFormShowParameter().setCustomParam("copy", "1");
            // 复制来的Offer要设置和新增Offer相同的模式
            OfferCopyService.initOfferModel(this.getModel());
        }
        // 初始化其他页签信息
        initOtherTabInfo();
    }

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        // 默认显示Offer信息页签
        Tab tab = this.getControl("tabap");
        // Activated after each data bind so the offer information tab is the one shown first.
        tab.activeTab("tab_offer");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        // isConfirm is "1" only after the user answered Yes in one of this page's confirm dialogs;
        // it lets the repeated cancel or close skip the prompt.
        String isConfirm = getPageCache().get("isConfirm");
        // With unsaved changes the confirm is shown without cancelling args; the actual reset then
        // runs from confirmCallBack after Yes. Without changes the page is reset at once.
        if (operate.getOperateKey().equals("cancel") && !HRStringUtils.equals(isConfirm, "1")) {
            if (this.getModel().getDataChanged() && !HRStringUtils.equals(isConfirm, "1")) {
                this.getView().showConfirm(ResManager.loadKDString("检测到您有更改内容，是否不保存直接取消？\r\n若不保存，将丢失这些更改。", "OfferInfoAbstractPlugin_0",
                        "tsc-tso-formplugin"), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CANCEL_OFFER_CONFIRM_FLAG, this));
            } else {
                handleCancelOperate();
            }
        } else {
            // Starting a new edit after a confirmed cancel clears the flag, so the next cancel or
            // close with changes prompts again.
            if (HRStringUtils.equals("edit", operate.getOperateKey()) && HRStringUtils.equals("1", isConfirm)) {
                getPageCache().put("isConfirm", null);
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent beforeClosedEvent) {
        super.beforeClosed(beforeClosedEvent);
        // Turns off the platform's own unsaved-change check so only the custom prompt below can
        // appear.
        beforeClosedEvent.setCheckDataChange(false);
        String isConfirm = getPageCache().get("isConfirm");
        // Prompts only when data changed, the page is in edit status and the user has not already
        // confirmed; the close is cancelled here and finished by confirmCallBack after Yes.
        if (getModel().getDataChanged() && getPageStatus() != OperationStatus.VIEW && !HRStringUtils.equals(isConfirm, "1")) {
            this.getView().showConfirm(ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "OfferInfoAbstractPlugin_1",
                    "tsc-tso-formplugin"), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CLOSE_OFFER_CONFIRM_FLAG, this));
            beforeClosedEvent.setCancel(true);
            return;
        } else {
            // 关闭页面时候，如果当前用户持有互斥，则释放互斥
            OfferEditMutexHelper.releaseMutexIfIsCurrentUser(getView(), getOfferId());
        }
        // 关闭页面时候，如果当前上送appfile则释放互斥
        if (HRStringUtils.equals((String) this.getView().getFormShowParameter().getCustomParam("fromPage"), "appFilePage")) {
            Object appfileId = this.getView().getFormShowParameter().getCustomParam("appfile");
            // Without an appfile id there is no candidate lock to release.
            if (appfileId != null) {
                // Releases the applyoffer lock held on the application file under
                // tso_somk_waitofferbase, parsing the id through its string form.
                TscMutexHelper.releaseMutex("tso_somk_waitofferbase", Long.valueOf(String.valueOf(appfileId)), "applyoffer");
            }
        }

    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        MessageBoxResult result = messageBoxClosedEvent.getResult();
        // Any answer other than Yes leaves isConfirm unset, so the page stays open with its
        // changes.
        if (result == MessageBoxResult.Yes) {
            // Set before acting so the cancel or close triggered below passes the checks in
            // beforeDoOperation and beforeClosed without prompting again.
            getPageCache().put("isConfirm", "1");

            if (HRStringUtils.equals(callBackId, CANCEL_OFFER_CONFIRM_FLAG)) {
                handleCancelOperate();
            }

            if (HRStringUtils.equals(callBackId, CLOSE_OFFER_CONFIRM_FLAG)) {
                // 关闭页面时候，如果当前用户持有互斥，则释放互斥
                OfferEditMutexHelper.releaseMutexIfIsCurrentUser(getOfferId());
                if (HRStringUtils.equals((String) this.getView().getFormShowParameter().getCustomParam("fromPage"), "appFilePage")) {
                    Object appfileId = this.getView().getFormShowParameter().getCustomParam("appfile");
                    TscMutexHelper.releaseMutex("tso_somk_waitofferbase", Long.valueOf(String.valueOf(appfileId)), "applyoffer");
                }
                // close() runs beforeClosed again; with isConfirm now "1" it skips the prompt and
                // goes straight to releasing the mutex.
                getView().close();
            }
        }

    }

    /**
     * Order matters here: the edit mutex is released first, then copied and newly added offers
     * close the page outright, while an existing offer goes back to view status and is refreshed.
     */
    private void handleCancelOperate() {
        // 关闭页面时候，如果当前用户持有互斥，则释放互斥
        OfferEditMutexHelper.releaseMutexIfIsCurrentUser(getView(), getOfferId());
        // 如果是复制来的Offer，取消之后直接关闭页面
        if (OfferCopyService.getInstance().isViewFromCopy(getView())) {
            getView().close();
            return;
        }
        // Drops the cached changePeadminOrg entry so it does not carry over into the refreshed
        // view.
        getView().getPageCache().remove("changePeadminOrg");
        FormShowParameter showParameter = getView().getFormShowParameter();
        Object addOffer = showParameter.getCustomParam("add_offer");
        // 新增的Offer，取消时关闭页面即可
        if (Objects.nonNull(addOffer) && "1".equals(addOffer)) {
            getView().close();
            return;
        }
        IPageCache pageCache = getPageCache();
        // 清空联动缓存
        pageCache.put("fieldSwitchCacheKey", null);

        // 点击取消后恢复页面为查看态， 刷新数据
        showParameter.setStatus(OperationStatus.VIEW);
        getView().invokeOperation("refresh");
    }

    /**
     * The head and buttons are set up in every status, but the five extra tabs are hidden and
     * never loaded while the show parameter is in EDIT status.
     */
    private void initOtherTabInfo() {
        // 设置头部信息
        showOfferHeadInfo();
        // 初始化按钮的可见性
        initButtonVisible();
        boolean isEdit = getView().getFormShowParameter().getStatus() == OperationStatus.EDIT;
        // 编辑态，影藏其它页签
        getView().setVisible(!isEdit, TAB_OFFER_NOTICE, TAB_OFFER_LETTER, TAB_OFFER_APPROVE, TAB_OFFER_OP_RECORD, TAB_CHANGE_OFFER_LETTER_RECORD);
        if(isEdit){
            return;
        }
        // 展示Offer信页签信息
        initOfferLetterTab();

        // 展示通知页签信息
        initOfferNoticeTab();

        // 展示审批页签信息
        initOfferApprovalTab();

        // 处理操作记录
        initOpRecordTab();

        // 处理Offer变更记录
        initChangeOfferLetterRecordTab();
    }

    /**
     * Embeds the letter-change record form in its tab container, passing the offer id as a long
     * under the key offer.
     */
    private void initChangeOfferLetterRecordTab() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tso_changeletterrecord");
        showParameter.getOpenStyle().setTargetKey(TAB_CHANGE_OFFER_LETTER_RECORD);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setCustomParam("offer", getOfferId());
        getView().showForm(showParameter);
    }

    /**
     * Operation records are scoped by entity type tso_somk_offerbase and by the offer id, which is
     * passed as a string under bizobj.
     */
    private void initOpRecordTab() {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tsrbs_oprecord_list");
        showParameter.getOpenStyle().setTargetKey(TAB_OFFER_OP_RECORD);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.setCustomParam("entitytype", "tso_somk_offerbase");
        showParameter.setCustomParam("bizobj", String.valueOf(getOfferId()));
        getView().showForm(showParameter);
    }


    /**
     * Three modes are checked in priority order: copy pages, then read-only pages, otherwise the
     * service returns a pair whose left list holds keys to show and whose right list holds keys to
     * hide.
     */
    private void initButtonVisible() {
        // 如果是复制的Offer，采用单独的按钮控制方法
        if (OfferCopyService.getInstance().isViewFromCopy(getView())) {
            OfferCopyService.getInstance().initButtonForCopy(getView());
            return;
        }

        if (OfferOnlyViewHelper.checkIsOnlyView(getView().getFormShowParameter())) {
            OfferOnlyViewHelper.initButtonVisible(getView());
            return;
        }

        Pair<List<String>, List<String>> pair = OfferBtnShowService.getBaseShowButtons(getView());
        getView().setVisible(Boolean.TRUE, pair.getLeft().toArray(new String[0]));
        getView().setVisible(Boolean.FALSE, pair.getRight().toArray(new String[0]));
    }


    /**
     * 处理Offer信页签的显示
     */
    private void initOfferLetterTab() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // Four cases follow. With a template, a preview is always shown, with the text generated
        // when no letter exists yet. Without a template, the preview is shown only if an existing
        // letter yields non-empty content; otherwise the noletter card appears and any preview
        // opened earlier is closed.
        DynamicObject letter = dataEntity.getDynamicObject("offerletter");
        // 存在模版
        if (Objects.nonNull(dataEntity.get("template"))) {
            String letterContent;
            if (HRObjectUtils.isEmpty(letter)) {
                // 生成Offer信文本
                letterContent = OfferAttachmentService.getInstance().generateLetterContent(Boolean.TRUE, new DynamicObject[]{dataEntity});
            } else {
                // 获取Offer信文本
                letterContent = getLetterContent(letter);
            }
            // 展示Offer信预览
            showLetterForm(dataEntity.getLong("id"), letterContent);
        } else {
            // 模版为空的情况
            if (HRObjectUtils.isEmpty(letter)) {
                // Offer信为空，模版为空
                getView().setVisible(Boolean.TRUE, "noletter");
                // 关闭Offer信预览页面
                closeOfferLetterView(dataEntity.getString("id"));
            } else {
                // Offer信不为空，但是模版为空
                String letterContent = getLetterContent(letter);
                if (HRStringUtils.isEmpty(letterContent)){
                    getView().setVisible(Boolean.TRUE, "noletter");
                    // 关闭Offer信预览页面
                    closeOfferLetterView(dataEntity.getString("id"));
                } else {
                    showLetterForm(dataEntity.getLong("id"), letterContent);
                }
            }
        }
    }

    /**
     * 关闭Offer信预览页面
     */
    private void closeOfferLetterView(String offerId) {
        // Looks up the preview page id that showLetterForm stored under offerletter-<id>; nothing
        // happens if no preview was opened or its view is already gone.
        String offerLetterTabPageId = getView().getPageCache().get("offerletter-" + offerId);
        if (HRStringUtils.isNotEmpty(offerLetterTabPageId) && null != getView().getView(offerLetterTabPageId)) {
            getView().getView(offerLetterTabPageId).close();
            // sendFormAction pushes the child view's close to the client.
            getView().sendFormAction(getView().getView(offerLetterTabPageId));
        }
    }

    /**
     * Letters with no status, or in pre-send, pre-generate or not-sent-and-timed-out status, use
     * the draft text lettercontent_tag. Any other status prefers the sent text
     * sendlettercontent_tag and falls back to the draft text when the sent text is empty.
     */
    private String getLetterContent(DynamicObject letter) {
        DynamicObject letterStatus = letter.getDynamicObject("letterstatus");
        DynamicObject letterInfo = OfferLetterServiceHelper.getInstance().queryOne(letter.getLong("id"));
        if (!HRObjectUtils.isEmpty(letterStatus) &&
                OfferLetterStatus.PRE_SEND.getCode() != letterStatus.getLong("id") &&
                OfferLetterStatus.PRE_GENERATE.getCode() != letterStatus.getLong("id") &&
                OfferLetterStatus.NOSEND_OUTTIME.getCode() != letterStatus.getLong("id")) {

            return HRStringUtils.isEmpty(letterInfo.getString("sendlettercontent_tag")) ?
                    letterInfo.getString("lettercontent_tag") : letterInfo.getString("sendlettercontent_tag");
        } else {
            return letterInfo.getString("lettercontent_tag");
        }
    }


    /**
     * Each call overwrites the cached page id for this offer, so closeOfferLetterView targets the
     * most recently opened preview.
     */
    private void showLetterForm(long offerId, String letterContent) {
        // 隐藏“无Offer信”卡片
        getView().setVisible(Boolean.FALSE, "noletter");
        getView().setVisible(Boolean.TRUE, TAB_OFFER_LETTER);
        // 打开子表单
        FormShowParameter letterParameter = new FormShowParameter();
        letterParameter.setFormId("tso_offerletter_preview");
        letterParameter.getOpenStyle().setTargetKey(TAB_OFFER_LETTER);
        letterParameter.getOpenStyle().setShowType(ShowType.InContainer);
        letterParameter.setCustomParam("offerid", offerId);
        letterParameter.setCustomParam("content", letterContent);
        // 这里需要将父页面的ID，和子页面的ID，建立一个对应关系，方便后续刷新该页面
        getView().getPageCache().put("offerletter-" + String.valueOf(offerId), letterParameter.getPageId());
        // 打开子窗体
        getView().showForm(letterParameter);
    }

    private void initOfferNoticeTab() {
        OfferLetterStatus letterStatus = OfferStatusUtil.getLetterStatusByOffer(getModel().getDataEntity());
        // No letter status, or any of the same three early statuses as getLetterContent, means
        // there is nothing to notify yet; otherwise the notice form is embedded.
        if (letterStatus == OfferLetterStatus.NULL
                || letterStatus == OfferLetterStatus.PRE_SEND
                || letterStatus == OfferLetterStatus.PRE_GENERATE
                || letterStatus == OfferLetterStatus.NOSEND_OUTTIME) {
            String noticeTabPageId = getView().getPageCache().get("noticeTabPageId");
            // The placeholder is made visible only when a notice page was opened before, as after
            // a refresh; on a first load it keeps its designed visibility.
            if (HRStringUtils.isNotEmpty(noticeTabPageId)) {
                // 显示“无通知信息”卡片
                getView().setVisible(Boolean.TRUE, FLEX_NO_NOTICE_INFO);
                if (null != getView().getView(noticeTabPageId)) {
                    getView().getView(noticeTabPageId).close();
                    getView().sendFormAction(getView().getView(noticeTabPageId));
                }
            }
        } else {
            // 影藏“无通知信息”卡片
            getView().setVisible(Boolean.FALSE, FLEX_NO_NOTICE_INFO);
            FormShowParameter offerNoticeParam = new FormShowParameter();
            String appId = getView().getFormShowParameter().getAppId();
            // Offers opened under the tsrsc app get the tso_somk notice form and all others the
            // tso_sost one; showOfferHeadInfo makes the same choice for the head form.
            if (HRStringUtils.equals("tsrsc", appId)) {
                offerNoticeParam.setFormId("tso_somk_offernotice");

            } else {
                offerNoticeParam.setFormId("tso_sost_offernotice");
            }
            offerNoticeParam.getOpenStyle().setTargetKey(TAB_OFFER_NOTICE);
            offerNoticeParam.getOpenStyle().setShowType(ShowType.InContainer);
            offerNoticeParam.setStatus(OperationStatus.VIEW);
            Map<String, Object> paramMap = new HashMap<>(1);
            paramMap.put("offerid", getOfferId());
            offerNoticeParam.setCustomParams(paramMap);

            // 这里需要将父页面的ID，和子页面的ID，建立一个对应关系，方便后续刷新opener
            getView().getPageCache().put("noticeTabPageId", offerNoticeParam.getPageId());
            getView().showForm(offerNoticeParam);
        }
    }

    /**
     * Unlike the notice tab, the approval form is embedded on every non-edit load regardless of
     * letter status, and it is opened in EDIT status.
     */
    private void initOfferApprovalTab() {
        FormShowParameter approveParam = new FormShowParameter();
        approveParam.setFormId("tso_approval");
        approveParam.getOpenStyle().setTargetKey(TAB_OFFER_APPROVE);
        approveParam.getOpenStyle().setShowType(ShowType.InContainer);
        approveParam.setStatus(OperationStatus.EDIT);
        Map<String, Object> paramMap = new HashMap<>(1);
        paramMap.put("offerid", getOfferId());
        approveParam.setCustomParams(paramMap);
        getView().showForm(approveParam);
    }

    private void showOfferHeadInfo() {
        // getPageStatus maps every status except EDIT to VIEW before it is handed to the head
        // form.
        OperationStatus pageStatus = getPageStatus();
        FormShowParameter offerHeadInfoParam;
        String appId = getView().getFormShowParameter().getAppId();
        if (HRStringUtils.equals("tsrsc", appId)) {
            offerHeadInfoParam = OfferShowParamUtils.getOfferHeadInfoParam(getOfferId(), pageStatus, "tso_somk_offerheadbase");
        } else {
            offerHeadInfoParam = OfferShowParamUtils.getOfferHeadInfoParam(getOfferId(), pageStatus, "tso_offerhead_base");
        }
        // For a copied offer the head form takes its number and status from the model.
        if (OfferCopyService.getInstance().isViewFromCopy(getView())) {
            // 复制来的Offer要单独设置标题的数据
            offerHeadInfoParam.setCustomParam("number", getModel().getValue("number"));
            // status.id reads the id of the referenced status object rather than the object
            // itself.
            offerHeadInfoParam.setCustomParam("status", getModel().getDataEntity().getLong("status.id"));
        }
        getView().showForm(offerHeadInfoParam);
    }

    /**
     * Called in this page only from afterCreateNewData: there is no offer id yet, so the tsrsc
     * head form goes into headinfopanel with just the business unit name and the appFilePage
     * marker.
     */
    private void showAppFileHeadInfo() {
        OperationStatus pageStatus = getPageStatus();
        FormShowParameter headInfoParameter = new FormShowParameter();
        headInfoParameter.setFormId("tso_somk_offerheadbase");
        headInfoParameter.getOpenStyle().setTargetKey("headinfopanel");
        headInfoParameter.getOpenStyle().setShowType(ShowType.InContainer);
        headInfoParameter.setStatus(pageStatus);
        headInfoParameter.setCustomParam("fromPage", "appFilePage");
        headInfoParameter.setCustomParam("busunit.name", this.getView().getFormShowParameter().getCustomParam("busunit.name"));
        getView().showForm(headInfoParameter);

    }

    /**
     * Required by TabSelectListener; tab switches need no handling on this page.
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
    }


    /**
     * Returns 0 when the pk is not set, as for a new offer; the cast assumes the form was opened
     * with a BillShowParameter.
     */
    private long getOfferId() {
        long pkId = 0L;
        BillShowParameter offerParameter = (BillShowParameter) getView().getFormShowParameter();
        Object id = offerParameter.getPkId();
        if (Objects.nonNull(id)) {
            pkId = Long.parseLong(id.toString());
        }
        return pkId;
    }

    /**
     * Any status other than EDIT is reported as VIEW, so child head forms see only these two
     * values.
     */
    private OperationStatus getPageStatus() {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        OperationStatus pageStatus = formShowParameter.getStatus();
        if (pageStatus == OperationStatus.EDIT) {
            return pageStatus;
        } else {
            return OperationStatus.VIEW;
        }
    }

    @Override
    public void afterCreateNewData(EventObject evt) {
        super.afterCreateNewData(evt);
        // Only openings from an application file are prefilled here; other new offers are left as
        // created.
        if (HRStringUtils.equals((String) this.getView().getFormShowParameter().getCustomParam("fromPage"), "appFilePage")) {
            this.showAppFileHeadInfo();
            // Cancel and the five extra tabs are hidden because a not-yet-saved offer has no
            // letter, notice, approval or records to show.
            this.getView().setVisible(Boolean.FALSE, "bar_cancel", "tab_letter", "tab_notice", "tab_approve", "changeofferletterrecord", "tab_oprecord");
            Object appfileId = this.getView().getFormShowParameter().getCustomParam("appfile");
            // Without an appfile id, or when the file cannot be found, the head form is still
            // shown but the model keeps its empty fields.
            if (appfileId == null) {
                return;
            }

            DynamicObject appfileDy = AppFileHelper.queryOne(Long.parseLong(String.valueOf(appfileId)));
            if (HRObjectUtils.isEmpty(appfileDy)) {
                return;
            }

            // The id is assigned from the ORM long-id generator for this entity now, before the
            // index and number are derived from the entity below.
            getModel().setValue("id", ORM.create().genLongId(this.getView().getEntityId()));
            getModel().setValue("appfile", appfileDy);
            getModel().setValue("candidatename", appfileDy.get("name"));
            getModel().setValue("busunit", appfileDy.get("createorg"));
            // Gender, age, nationality and working years come from the linked resume; if there is
            // none, these four fields stay empty.
            DynamicObject appResDy = appfileDy.getDynamicObject("appres");
            if (!HRObjectUtils.isEmpty(appResDy)) {
                getModel().setValue("candidategender", appResDy.get("gender"));
                getModel().setValue("candidateage", appResDy.get("age"));
                getModel().setValue("candidatenation", appResDy.get("natreg"));
                getModel().setValue("candidateworkage", appResDy.get("workingyears"));
            }

            getModel().setValue("highesteducation", appfileDy.get("highesteducation"));
            getModel().setValue("schoolnametext", appfileDy.get("highesteduschool.name"));
            getModel().setValue("specialtycategory", appfileDy.get("highestspecialty"));
            getModel().setValue("candidatephone", appfileDy.get("phone"));
            getModel().setValue("candidateemail", appfileDy.get("email"));
            getModel().setValue("adminorg", appfileDy.get("adminorg"));

            // recruposi and recruscene are set by id, and jobduties receives the position's
            // responsibilities with HTML tags removed.
            DynamicObject positionDy = appfileDy.getDynamicObject("position");
            if (!HRObjectUtils.isEmpty(positionDy)) {
                getModel().setValue("recruposi", positionDy.get("id"));
                DynamicObject recruSceneDy = positionDy.getDynamicObject("recruscene");
                if (!HRObjectUtils.isEmpty(recruSceneDy)) {
                    getModel().setValue("recruscene", recruSceneDy.get("id"));
                }
                getModel().setValue("jobduties", getNewPosrespon(positionDy));
            }

            // Computed only after the candidate fields are filled, since the INIT strategy builds
            // the index from the current data entity.
            String primaryIndex = OfferUniqueKeyUtils.getPrimaryIndex(getModel().getDataEntity(true), OfferUniqueKeyUtils.Strategy.INIT);
            getModel().setValue("pindexes", primaryIndex);
            getModel().setValue("status", OfferStatus.PRE_APPLY.getCode());
            // The code rule reads from the filled entity, so the number is taken only after the
            // fields it may depend on are set.
            String number = CodeRuleServiceHelper.readNumber("tso_somk_offerbase", getModel().getDataEntity(true), null);
            getModel().setValue("number", number);
            // The offer name is the candidate name followed by a localized suffix.
            getModel().setValue("name", appfileDy.get("name") + OfferMultilingualConstants.getOfferNameSuffix());
            getModel().setValue("recrutyp", TSRBDPreDataEnum.RECRUTYP_SOCIALRECRUITMENT.getId());
            // 申请人
            getModel().setValue("applicant", TSCRequestContext.getUserId());
            getModel().setValue("applytime", DateUtils.nowDateTime());
            getModel().setValue("tpsys", appfileDy.get("tpsys"));
        }
    }

    // 去掉岗位职责中的HTML标签
    private String getNewPosrespon(DynamicObject positionDy) {
        // Example: "<p>Lead <b>team</b></p>" matches <p>, <b>, </b> and </p> in turn, and each
        // replace removes every occurrence of that tag text, leaving "Lead team".
        String posrespon = positionDy.getString("posrespon");
        if (HRStringUtils.isEmpty(posrespon)) {
            // Empty or null responsibilities give an empty string, so jobduties is never set to
            // null here.
            return "";
        }

        String regex = "<[^>]+>";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(posrespon);

        while (matcher.find()) {
            String group = matcher.group();
            posrespon = posrespon.replace(group, "");
        }
        return posrespon;
    }


}
