/*
 * Runs the edit form for an offer approval bill. Before the form opens it checks view permission
 * and sets the caption. After data binding it resolves the approval id and the offer id, shows a
 * header page, and decides from the bill's applycontent JSON which attachment tabs appear. It then
 * either edits the offer's salary fields in this page or embeds the offer form in a container. The
 * page cache keys offerInfoPageId and offerid link this page to that offer view for later cancel
 * handling. Delete and close both go through confirm dialogs whose callback ids pick the follow-up
 * in confirmCallBack.
 */
package kd.tsc.tso.formplugin.web.offer.moka.approve;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DecimalEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferOnlyViewHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferBtnShowService;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.business.domain.offer.service.OfferSalaryService;
import kd.tsc.tso.business.domain.offer.service.approve.OfferApproveService;
import kd.tsc.tso.business.domain.offer.service.btnservice.delete.OfferBillDeleteService;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDeleteMultiLangConstants;
import kd.tsc.tso.common.enums.TSOPreDataEnum;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.util.OfferShowParamUtils;
import kd.tsc.tsrbd.business.domain.perm.offerapprove.CheckPermFactory;
import kd.tsc.tsrbd.business.domain.perm.offerapprove.OfferApproveCheckPerm;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.common.service.ControlledDataCommonHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Listens to its own tab and lookup controls. Per-page state lives in tabBtnMap and in the view's
 * page cache, and both are filled during afterBindData.
 */
public class MokaOfferApprovePlugin extends HRCoreBaseBillEdit implements TabSelectListener, BeforeF7SelectListener {

    private static final Log LOGGER = LogFactory.getLog(MokaOfferApprovePlugin.class);

    /**
     * Maps a tab key to whether that tab is shown. It stays null until initTab runs, which is why
     * afterBindData calls initTab before passing the map to showTabContant.
     */
    private Map<String, Boolean> tabBtnMap;

    /**
     * Callback ids let confirmCallBack tell the unsaved-close dialog apart from the delete dialog,
     * since both report to the same method.
     */
    private static final String CLOSE_OFFER_CONFIRM_FLAG = "closeOfferConfirm";

    private static final String DELETE_BILL_CONFIRM_FLAG = "deleteBillConfirm";

    private final OfferApproveService approveService = OfferApproveService.Singleton.INSTANCE.getInstance();

    private static final OfferBillDeleteService offerBillDeleteService = OfferBillDeleteService.getInstance();

    /**
     * Used both for the salary permission check and for rendering the salary form into this view.
     */
    private OfferSalaryService offerSalary = new OfferSalaryService();

    private final OfferServiceHelper offerServiceHelper = OfferServiceHelper.getInstance();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit template = this.getControl("template");
        template.addBeforeF7SelectListener(this);
        BasedataEdit depcyType = this.getControl("depcytype");
        depcyType.addBeforeF7SelectListener(this);
        BasedataEdit recruRsn = this.getControl("recrursn");
        recruRsn.addBeforeF7SelectListener(this);
        BasedataEdit recruScene = this.getControl("recruscene");
        recruScene.addBeforeF7SelectListener(this);
        Tab tab = this.getControl("tabap");
        tab.addTabSelectListener(this);
        super.addClickListeners("preview");
    }


    @Override
    public void preOpenForm(PreOpenFormEventArgs preOpenFormEventArgs) {
        super.preOpenForm(preOpenFormEventArgs);
        BillShowParameter showParameter = (BillShowParameter) preOpenFormEventArgs.getFormShowParameter();
        if ("tso_somk_waitofferbase".equals(showParameter.getParentFormId()) || "wftask".equals(showParameter.getAppId())) {
            if ("wftask".equals(showParameter.getAppId())) {
                showParameter.setStatus(OperationStatus.VIEW);
                showParameter.setBillStatus(BillOperationStatus.VIEW);
            }
            LOGGER.info(" approve open fail 1");
            return;
        }
        // Expects a bill to exist for the pk, since its fields are read without a null check.
        DynamicObject offerApprove = OfferBillServiceHelper.getInstance().queryOne((Object) showParameter.getPkId());
        DynamicObject busUnit = offerApprove.getDynamicObject("busunit");
        if ((busUnit != null) && (OfferOnlyViewHelper.checkIsOnlyView(showParameter) || OfferPermService.getInstance().verifyHasPerm("btn_view", "tso_somk_offerbill", busUnit.getLong("id")))) {
            DynamicObjectCollection offerEntity = offerApprove.getDynamicObjectCollection("entryentity");
            // Only the first entry row's offer is used. Without an offer the form opens under its
            // default caption.
            DynamicObject offerDy = offerEntity.get(0).getDynamicObject("offer");
            if (HRObjectUtils.isEmpty(offerDy)) {
                LOGGER.info(" approve open fail 3");
                return;
            }
            // A bill flagged as deleted is refused even when the permission check passed.
            if (offerApprove.getBoolean("deletestatus")) {
                preOpenFormEventArgs.setCancel(true);
                preOpenFormEventArgs.setCancelMessage(OfferDeleteMultiLangConstants.dataHasDelete());
                LOGGER.info(" approve open fail 4");
                return;
            }
            String name = "";
            // A candidatename custom parameter takes priority over the offer's stored name. The
            // caption becomes the localized prefix followed by that name.
            if (null != showParameter.getCustomParam("candidatename")) {
                name = showParameter.getCustomParam("candidatename").toString();
            } else {
                name = offerDy.getString("candidatename");
            }

            LOGGER.info(" approve open fail 5,{}", name);
            showParameter.setCaption(ResManager.loadKDString("Offer申请单-", "OfferBillInfoEdit_1", "tsc-tso-formplugin", new Object[0]) + name);
            return;

        }
        preOpenFormEventArgs.setCancel(true);
        preOpenFormEventArgs.setCancelMessage(ResManager.loadKDString("您没有“Offer申请单”的“查询”操作的功能权限。", "OfferBillInfoEdit_0", "tsc-tso-formplugin", new Object[0]));

        LOGGER.info(" approve open fail 2");
    }


    @Override
    public void afterBindData(EventObject eventObject) {
        //show pages
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        Object offerId = customParams.get("offerid");
        LOGGER.info(" approve open fail offerId,{}", offerId);
        // A missing approveid defaults to 0L. A present value is parsed from its string form, so
        // "12345" gives 12345 and a non-numeric value throws NumberFormatException.
        long approveId = Long.parseLong(Optional.ofNullable(customParams.get("approveid")).orElse(0L).toString());
        LOGGER.info(" approve open fail approveId,{}", approveId);
        if (approveId == 0) {
            approveId = getApproveId();
        }

        LOGGER.info(" approve open fail approveId2,{}", approveId);
        final DynamicObject approveObj = OfferBillServiceHelper.getInstance().loadSingle(approveId);
        if (offerId == null) {
            DynamicObject entityObj = approveObj.getDynamicObjectCollection("entryentity").get(0);
            offerId = entityObj.getLong("offer.id");
        }
        LOGGER.info(" approve open fail offerId2,{}", offerId);
        // offerId may be the raw custom parameter object or a Long from the entry row, so it is
        // compared through its string form.
        if (Long.parseLong(offerId.toString()) == 0) {
            return;
        }
        // The preview button is shown only while the page is in edit status.
        this.getView().setVisible((this.getView().getFormShowParameter().getStatus() == OperationStatus.EDIT), "preview");
        // The stored numeric work age is turned into display text for the workage field.
        int workAge = this.getModel().getDataEntity(true).getInt("candidateworkage");
        if (!HRObjectUtils.isEmpty(workAge)) {
            String workYear = ResumeAnalysisHelper.getWorkYearShow(workAge);
            this.getModel().setValue("workage", workYear);
        }

        DynamicObject offerDynamic = offerServiceHelper.loadSingle(offerId);
        showOfferHeadPage(approveId);
        initTab(approveObj, offerDynamic);
        permPageCache();

        approveService.showTabContant(offerDynamic, tabBtnMap, this, "tsrsc");
        initButtonVisible();
        Tab tab = this.getControl("tabap");
        tab.activeTab("tab_offer");
        // Cleared after the setValue calls above, so a close without user edits skips the
        // unsaved-changes prompt in beforeClosed.
        this.getModel().setDataChanged(false);
    }

    /**
     * Fills a blank salarytype from the configured default, then shows or hides the salary groups.
     * Type "1" hides salaryinfo and shows the welfare, et and regular salary groups. The probation
     * salary and term fields appear only when ishaveperiodterm is "1". Any other type shows
     * salaryinfo, hides the itemised groups, and lets the salary permission message decide whether
     * the salary form is rendered.
     */
    private void offerSalaryHandle(DynamicObject approveInfo) {

        // The default is set directly on the entity passed in, which initTab takes from the model.
        if (StringUtils.isEmpty(approveInfo.getString("salarytype"))) {
            String salaryType = OfferParamConfigService.getInstance().getSalaryDetType();
            approveInfo.set("salarytype", salaryType);
        }

        String isHavePeriodTerm = approveInfo.getString("ishaveperiodterm");

        if ("1".equals(approveInfo.getString("salarytype"))) {
            this.getView().setVisible(Boolean.FALSE, "salaryinfo");
            this.getView().setVisible(Boolean.TRUE, "welfareinfo", "etinfo");
            if ("1".equals(isHavePeriodTerm)) {
                this.getView().setVisible(Boolean.TRUE, "prpesalaryinfo", "regsalaryinfo", "pperiodtermunit", "pperiodterm");
            } else {
                this.getView().setVisible(Boolean.TRUE, "regsalaryinfo");
                this.getView().setVisible(Boolean.FALSE, "prpesalaryinfo", "pperiodtermunit", "pperiodterm");
            }


        } else {
            this.getView().setVisible(Boolean.TRUE, "salaryinfo");
            this.getView().setVisible(Boolean.FALSE, "regsalaryinfo", "prpesalaryinfo", "welfareinfo", "etinfo");
            // Only the value "0" hides the term fields here; any other value leaves their
            // visibility as it was.
            if ("0".equals(isHavePeriodTerm)) {
                this.getView().setVisible(Boolean.FALSE, "pperiodtermunit", "pperiodterm");
            }
            DynamicObjectCollection offerEntity = approveInfo.getDynamicObjectCollection("entryentity");
            long offerId = offerEntity.get(0).getLong("offer.id");
            String message = offerSalary.verifyHasPerm(offerId, "tso_somk_offerapproveinfo");
            // In a workflow task, a permission message hides salary only while the bill awaits
            // resubmission, and any other status shows salary regardless. Outside a workflow, any
            // non-empty message hides salary and is shown as an error.
            if ("wftask".equals(this.getView().getFormShowParameter().getAppId())) {
                if (OfferAuditStatus.WAIT_RESUBMIT.getCode().equals(approveInfo.get("billstatus")) && !HRStringUtils.isEmpty(message)) {
                    this.getView().setVisible(Boolean.FALSE, "salaryinfo");
                    this.getView().showErrorNotification(message);
                } else {
                    showOfferSalary(approveInfo);
                }

            } else {
                if (HRStringUtils.isEmpty(message)) {
                    showOfferSalary(approveInfo);
                } else {
                    this.getView().setVisible(Boolean.FALSE, "salaryinfo");
                    this.getView().showErrorNotification(message);
                }
            }


        }

    }

    /**
     * Hides the salary operation panel and renders the salary form for the first entry row's offer
     * inside this view.
     */
    private void showOfferSalary(DynamicObject offerInfo) {
        this.getView().setVisible(Boolean.FALSE, "salaryoperate_flex");
        DynamicObjectCollection offerEntity = offerInfo.getDynamicObjectCollection("entryentity");
        offerSalary.showSalaryForm(offerEntity.get(0).getDynamicObject("offer"), this.getView());
    }

    /**
     * Any status other than EDIT, including add-new, is reported as VIEW. This drives the embedded
     * offer form's status and the close checks.
     */
    private OperationStatus getPageStatus() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        OperationStatus pageStatus = formShowParameter.getStatus();
        if (pageStatus == OperationStatus.EDIT) {
            return pageStatus;
        }
        return OperationStatus.VIEW;
    }

    /**
     * In only-view mode the helper alone sets button visibility. Otherwise getBillShowButtons
     * returns a pair: the left list is made visible and the right list hidden.
     */
    private void initButtonVisible() {
        if (OfferOnlyViewHelper.checkIsOnlyView(this.getView().getFormShowParameter())) {
            OfferOnlyViewHelper.initButtonVisible(this.getView());
            return;
        }

        Pair<List<String>, List<String>> pair = OfferBtnShowService.getBillShowButtons(this.getView());
        this.getView().setVisible(Boolean.TRUE, pair.getLeft().toArray(new String[0]));
        this.getView().setVisible(Boolean.FALSE, pair.getRight().toArray(new String[0]));
    }


    /**
     * Returns 0 when the show parameter has no pk. Otherwise the pk is parsed from its string
     * form.
     */
    private long getPkId() {
        long pkId = 0L;
        BillShowParameter offerParameter = (BillShowParameter) this.getView().getFormShowParameter();
        Object id = offerParameter.getPkId();
        if (Objects.nonNull(id)) {
            pkId = Long.parseLong(id.toString());
        }
        return pkId;
    }

    /**
     * Stores approval permission data in this view's page cache through the offerapprove checker,
     * before showTabContant runs.
     */
    private void permPageCache() {
        OfferApproveCheckPerm checkPerm = (OfferApproveCheckPerm) CheckPermFactory.getInstance().getCheckPerm("offerapprove");
        checkPerm.setPermCache(this.getView());
    }

    /**
     * Finds the page id cached by initTab, which is either this page's own id or the embedded
     * offer form's id. Returns null when nothing is cached, and handleCancelOperate allows for
     * that.
     */
    private IFormView getOfferView() {
        String offerPageId = this.getPageCache().get("offerInfoPageId");
        if (HRStringUtils.isEmpty(offerPageId)) {
            LOGGER.error("offerPageId cannot be null");
            return null;
        }

        return this.getView().getView(offerPageId);
    }

    /**
     * Rebuilds tabBtnMap on each call from the bill's applycontent JSON. A key that is missing or
     * not 1 gives false, so {"resume":1,"arf":0} shows only tabapprsmtab. When embedofferflex is
     * hidden, this page edits the offer fields itself. Otherwise the offer form is embedded and
     * the wage and term fields here stop being mandatory.
     */
    private void initTab(DynamicObject offerBillDy, DynamicObject offerDynamic) {
        tabBtnMap = Maps.newHashMapWithExpectedSize(16);

        if (HRObjectUtils.isEmpty(offerBillDy)) {
            LOGGER.info("MokaOfferApprovePlugin-initTabBtn-offerBillDy is null");
            return;
        }

        String applyContent = offerBillDy.getString("applycontent");
        // a value of 1 makes the matching tab visible
        Map<String, Integer> applyContentMap = JSON.parseObject(applyContent, new TypeReference<Map<String, Integer>>() {
        });
        LOGGER.info("MokaOfferApprovePlugin-initTabBtn-applyContent:{}", applyContent);

        Integer originalResume = applyContentMap.get("original_resume");
        tabBtnMap.put("taboriginrsmtab", originalResume != null && originalResume == 1);

        Integer resume = applyContentMap.get("resume");
        tabBtnMap.put("tabapprsmtab", resume != null && resume == 1);

        Integer arf = applyContentMap.get("arf");
        tabBtnMap.put("tabsrscarfmrsm", arf != null && arf == 1);

        Integer appraise = applyContentMap.get("appraise");
        tabBtnMap.put("tabevaltab", appraise != null && appraise == 1);

        Integer offerLetter = applyContentMap.get("offer_letter");
        tabBtnMap.put("tabofferletter", offerLetter != null && offerLetter == 1);


        if (this.getControl("embedofferflex").isInvisible()) {
            // Caching this page's own id lets getOfferView return this view when no offer form is
            // embedded.
            this.getPageCache().put("offerInfoPageId", this.getView().getPageId());
            this.getPageCache().put("offerid", offerDynamic.getString("id"));
            // Salary type "2" also relaxes the mandatory wage and term fields when editing in
            // place.
            if ("2".equals(offerDynamic.getString("salarytype"))) {
                notMustInput();
            }
            updateEnable();
            offerSalaryHandle(this.getModel().getDataEntity(true));
        } else {
            initOffer(offerDynamic.getPkValue());
            notMustInput();
        }

    }

    /**
     * The period-term group is enabled when ishaveperiodterm is "1". Otherwise the labour relation
     * class decides: labour, employ and outsourced classes enable it, rehire and probation classes
     * disable it, and any other class leaves it unchanged. laborreltypecls must be set, since its
     * id is read without a null check.
     */
    private void updateEnable() {
        String isHavePeriodterm = this.getView().getModel().getDataEntity(true).getString("ishaveperiodterm");
        long id = this.getView().getModel().getDataEntity(true).getDynamicObject("laborreltypecls").getLong("id");
        if ("1".equals(isHavePeriodterm)) {
            this.getView().setEnable(true, "flex_haveperiodterm");
        } else {
            if (id == TSOPreDataEnum.LABORRELRELTYPECLS_LABOR.getId()
                    || id == TSOPreDataEnum.LABORRELRELTYPECLS_EMPLOY.getId()
                    || id == TSOPreDataEnum.LABORRELRELTYPECLS_OUT.getId()) {
                this.getView().setEnable(Boolean.TRUE, "flex_haveperiodterm");
            } else if (id == TSOPreDataEnum.LABORRELRELTYPECLS_REHIRE.getId()
                    || id == TSOPreDataEnum.LABORRELRELTYPECLS_PROBATION.getId()) {
                this.getView().setEnable(Boolean.FALSE, "flex_haveperiodterm");
            }
        }

        // Exactly one mapped employment relation type is filled in automatically. Zero or several
        // leave the field for the user, and the field is enabled in every case.
        DynamicObject[] mappingEmpRelationType = offerServiceHelper.getMappingEmpRelationType(id);
        if (mappingEmpRelationType.length == 1) {
            this.getModel().setValue("emprelationtype", mappingEmpRelationType[0]);
        }
        this.getView().setEnable(Boolean.TRUE, "emprelationtype");
    }

    /**
     * Clears the mandatory flag on the term and three wage fields, so saving does not demand
     * values this page does not collect.
     */
    private void notMustInput() {
        DecimalEdit pPeriodTermEdit = this.getView().getControl("pperiodterm");
        pPeriodTermEdit.setMustInput(false);
        DecimalEdit regBwagesEdit = this.getView().getControl("regbwages");
        regBwagesEdit.setMustInput(false);
        DecimalEdit prpeBwagesEdit = this.getView().getControl("prpebwages");
        prpeBwagesEdit.setMustInput(false);
        DecimalEdit prpeSaratioEdit = this.getView().getControl("prpesaratio");
        prpeSaratioEdit.setMustInput(false);
    }

    /**
     * A tab switch needs no work here, because tab contents are prepared in afterBindData.
     */
    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
    }


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        AbstractOperate operate = (AbstractOperate) args.getSource();
        if (operate.getOperateKey().equals("cancel")) {
            handleCancelOperate();
        } else if (operate.getOperateKey().equals("bar_delete")) {
            DynamicObject offerApprove = this.getModel().getDataEntity(true);
            String checkResult = offerBillDeleteService.checkCondition(offerApprove);
            if (HRStringUtils.isNotEmpty(checkResult)) {
                this.getView().showErrorNotification(checkResult);
                args.setCancel(true);
            } else {
                this.getView().showConfirm(OfferDeleteMultiLangConstants.deleteConfirmBox(), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(DELETE_BILL_CONFIRM_FLAG, this));
            }
        }
    }

    /**
     * Releases the edit lock only when the current user holds it. It then drops the
     * changePeadminOrg entry and clears fieldSwitchCacheKey on the offer view. Setting the show
     * parameter to VIEW before refresh makes the page reload read-only.
     */
    private void handleCancelOperate() {
        OfferEditMutexHelper.releaseMutexIfIsCurrentUser(this.getView(), getPkId());

        this.getView().getPageCache().remove("changePeadminOrg");
        IFormView offerView = getOfferView();
        if (offerView != null) {
            IPageCache pageCache = offerView.getPageCache();
            pageCache.put("fieldSwitchCacheKey", null);
        }
        FormShowParameter showParameter = this.getView().getFormShowParameter();
        showParameter.setStatus(OperationStatus.VIEW);
        this.getView().invokeOperation("refresh");
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        if (HRStringUtils.equals(callBackId, CLOSE_OFFER_CONFIRM_FLAG)) {
            MessageBoxResult result = messageBoxClosedEvent.getResult();
            if (result == MessageBoxResult.Yes) {
                handleCancelOperate();
                this.getView().close();
            }
        } else if (DELETE_BILL_CONFIRM_FLAG.equals(callBackId)) {
            MessageBoxResult result = messageBoxClosedEvent.getResult();
            if (result == MessageBoxResult.Yes) {
                DynamicObject dataEntity = this.getModel().getDataEntity(true);
                DynamicObject offer = OfferBillServiceHelper.getInstance().getOfferByBillDt(dataEntity);
                if (offer.getBoolean("isdelete")) {
                    this.getView().showTipNotification(
                            ResManager.loadKDString("Offer数据不存在，请退出页面，重新创建Offer。", "OfferBillBtnSavePlugin_0", "tsc-tso-formplugin", new Object[]{}));
                    return;
                }
                String entityId = "";
                // Opened as a list, the entity is the list's bill form id. Otherwise it is the
                // form id itself.
                if (getView().getFormShowParameter() instanceof ListShowParameter) {
                    entityId = ((ListShowParameter) getView().getFormShowParameter()).getBillFormId();
                } else {
                    entityId = getView().getFormShowParameter().getFormId();
                }
                // Checked against the tsrsc application with a fixed permission item id. On
                // failure the message names the form, looked up by its number in bos_formmeta.
                if (!PermissionServiceHelper.checkPermission(TSCRequestContext.getUserId(), "tsrsc", entityId, "4715e1f1000000ac")) {
                    HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_formmeta");
                    DynamicObject dynamicObject = helper.queryOne(new QFilter("number", "=", entityId).toArray());
                    String format = MessageFormat.format(OfferDeleteMultiLangConstants.noPermError(), dynamicObject.getString("name"));
                    this.getView().showErrorNotification(format);
                    return;
                }

                offerBillDeleteService.deleteBill(this.getModel().getDataEntity(true));
                this.getView().returnDataToParent(OfferDeleteMultiLangConstants.deleteSuccessMokaOfferBill());
                this.getView().close();

            }
        }
    }

    /**
     * Embeds the tso_somk_offerbase form in the embedofferflex container for the given offer pk,
     * using this page's view or edit status. Its page id is cached before showForm so getOfferView
     * can find it later. Under a workflow-task parent, the embedded form is flagged as having
     * rights.
     */
    private void initOffer(Object pkId) {
        BaseShowParameter showParameter = new BaseShowParameter();
        showParameter.setFormId("tso_somk_offerbase");
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("embedofferflex");
        showParameter.setPkId(pkId);
        if (null != this.getView().getParentView() && "wftask".equals(this.getView().getParentView().getFormShowParameter().getAppId())) {
            showParameter.setHasRight(true);
        }
        showParameter.setStatus(this.getPageStatus());
        this.getPageCache().put("offerInfoPageId", showParameter.getPageId());
        this.getPageCache().put("offerid", pkId.toString());
        this.getView().showForm(showParameter);
    }

    /**
     * The businessKey custom parameter takes priority, and when it is present the approve_panel is
     * hidden. Otherwise the model's own id is used, and 0 is returned when both are null.
     */
    private Long getApproveId() {

        String approveId = this.getView().getFormShowParameter().getCustomParam("businessKey");

        if (approveId == null) {
            approveId = this.getView().getModel().getDataEntity(true).getString("id");
        } else {
            this.getView().setVisible(false, "approve_panel");
        }

        return approveId != null ? Long.parseLong(approveId) : 0L;
    }


    /**
     * Shows the approval bill's header page in view status.
     */
    private void showOfferHeadPage(Long approveId) {
        FormShowParameter offerHeadInfoParam = OfferShowParamUtils.getOfferHeadInfoParam(approveId, OperationStatus.VIEW, "tso_offerhead_bill");
        this.getView().showForm(offerHeadInfoParam);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        if (null == this.getView() || null == this.getView().getParentView()) {
            event.setCheckDataChange(false);
            return;
        }

        FormShowParameter showParameter = this.getView().getParentView().getFormShowParameter();
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (customParams.containsKey("invokeSubmit")) {
            event.setCheckDataChange(false);
            return;
        } else if ("tso_somk_waitofferbase".equals(showParameter.getFormId())) {
            event.setCheckDataChange(false);
            return;
        }
        if (this.getPageStatus() == OperationStatus.VIEW) {
            event.setCheckDataChange(false);
            return;
        }

        // Unsaved edits cancel the close and ask for confirmation. A Yes then runs
        // handleCancelOperate and closes the page.
        if (this.getModel().getDataChanged() && this.getPageStatus() != OperationStatus.VIEW) {
            event.setCancel(true);
            this.getView().showConfirm(
                    ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。",
                            "OfferInfoAbstractPlugin_1", "tsc-tso-formplugin", new Object[0]), MessageBoxOptions.OKCancel,
                    new ConfirmCallBackListener(CLOSE_OFFER_CONFIRM_FLAG, this));
        } else {
            // Without changes the close goes ahead and the edit lock on the linked offer is
            // released. getOfferId gives 0 when the bill has no offer.
            OfferEditMutexHelper.releaseMutexIfIsCurrentUser(getOfferId());
        }
    }

    private long getOfferId() {
        long offerId = 0L;
        DynamicObject offerByBillDt = OfferBillServiceHelper.getInstance().getOfferByBillDt(this.getModel().getDataEntity(true));
        if (!HRObjectUtils.isEmpty(offerByBillDt)) {
            offerId = offerByBillDt.getLong("id");
        }
        LOGGER.info("MokaOfferApprovePlugin.getOfferId：{}", offerId);
        return offerId;
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        //筛选出类别为合法的
        if (HRStringUtils.equals(name, "depcytype")) {
            // Department type offers only enabled entries whose status is C.
            QFilter f1 = new QFilter("enable", "=", "1");
            f1.and(new QFilter("status", "=", "C"));
            beforeF7SelectEvent.addCustomQFilter(f1);
        }
        //筛选出类别等于招聘类别的编号
        DynamicObject recruTyp = getModel().getDataEntity(true).getDynamicObject("recrutyp");
        // With no recruitment type chosen, only reasons without a type and no scenes match.
        long recruTypId = HRObjectUtils.isEmpty(recruTyp) ? 0L : recruTyp.getLong("id");
        if (HRStringUtils.equals(name, "recrursn")) {
            QFilter f1 = new QFilter("enable", "=", "1");
            f1.and(new QFilter("group.number", "=", "1070_S"));

            QFilter f2 = new QFilter("recrutyp.fbasedataid", "=", recruTypId);
            f2.or(new QFilter("recrutyp.fbasedataid", "is null", null));

            f1.and(f2);
            beforeF7SelectEvent.addCustomQFilter(f1);
        }

        if (HRStringUtils.equals(name, "recruscene")) {
            QFilter f1 = new QFilter("enable", "=", "1");
            f1.and(new QFilter("recruitmentcategory.fbasedataid", "=", recruTypId));
            beforeF7SelectEvent.addCustomQFilter(f1);
        }
        if (HRStringUtils.equals(name, "template")) {
            List<QFilter> customFilters = new ArrayList<>();
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            DynamicObject recruitType = dataEntity.getDynamicObject("recrutyp");
            if (!HRObjectUtils.isEmpty(recruitType)) {
                QFilter recrutypFilter = new QFilter("recrutyp", "=", recruitType.getLong("id"));
                customFilters.add(recrutypFilter);
            }
            String salaryType = this.getModel().getDataEntity(true).getString("salarytype");
            if (HRStringUtils.isNotEmpty(salaryType)) {
                QFilter filter = new QFilter("salarydettype", "=", salaryType);
                // This replaces any custom filters already on the event with the salary type
                // filter alone. The other template filters reach the list through the
                // ListFilterParameter below.
                beforeF7SelectEvent.setCustomQFilters(Collections.singletonList(filter));
            }
            // busunit must be set, since its id is read without a null check.
            long orgId = dataEntity.getDynamicObject("busunit").getLong("id");
            //获取可用／有效状态的数据，同时增加使用范围的过滤
            List<QFilter> useOrgFilters = ControlledDataCommonHelper.getEnableAndPassStatusQFilter("tsrbd", "tsrbd_offertemplate", orgId);
            customFilters.addAll(useOrgFilters);
            DynamicObject recruScene = dataEntity.getDynamicObject("recruscene");
            if (Objects.nonNull(recruScene)) {
                QFilter recruSceneFilter = new QFilter("mulrecruscene.fbasedataid", "=", recruScene.getLong("id"));
                recruSceneFilter.or(new QFilter("mulrecruscene.fbasedataid", "is null", null));
                customFilters.add(recruSceneFilter);
            }

            // Combines the recruitment type filter, the use-organisation and status filters, and
            // the scene filter, which also allows templates with no scene.
            ListFilterParameter lfp = new ListFilterParameter();
            lfp.setQFilters(customFilters);
            ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            formShowParameter.setListFilterParameter(lfp);
        }
    }


}
