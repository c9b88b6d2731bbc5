/*
 * Drives an offer's basic-information page. After loading, it shows or hides reason fields, the
 * preview label, the probation fields and the basicinfo and templateinfo panels. After binding, it
 * applies per-offer field edit switches, which it keeps in the page cache under
 * fieldSwitchCacheKey so later calls reuse them instead of querying again. Choosing a template, or
 * defaulting to the last one used when editing, copies that template's content into
 * templatecontent_tag. Changing the recruitment scene clears the template. The approval form
 * tso_somk_offerapproveinfo is checked throughout because its data entity holds the offer inside
 * entryentity rather than being the offer itself.
 */
package kd.tsc.tso.formplugin.web.offer.moka.infopage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Label;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferFieldEditSwitchHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferAttachmentService;
import kd.tsc.tso.business.domain.offer.service.OfferFieldEnableService;
import kd.tsc.tso.business.domain.offer.service.OfferKeyWordsChangeService;
import kd.tsc.tso.business.domain.offer.service.OfferReasonShowService;
import kd.tsc.tso.common.enums.TSOPreDataEnum;
import kd.tsc.tso.common.util.OfferFieldEditSwitch;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferTemplateHelper;
import kd.tsc.tsrbs.business.domain.common.service.ControlledDataCommonHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description Offer基本信息编辑
 */
public class OfferBasicInfoEdit extends HRCoreBaseBillEdit implements BeforeF7SelectListener {
    /**
     * Key of the label that opens the letter preview; afterLoadData shows it only in edit status.
     */
    private static final String LBL_PREVIEW = "preview";
    private static final Log LOG = LogFactory.getLog(OfferBasicInfoEdit.class);

    /**
     * Sends F7 selection of all five basedata fields to beforeF7Select; adminorg gets no filter
     * there, only the shared early return for appFilePage.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit template = this.getControl("template");
        template.addBeforeF7SelectListener(this);

        BasedataEdit depcyType = this.getControl("depcytype");
        depcyType.addBeforeF7SelectListener(this);

        BasedataEdit recruRsn = this.getControl("recrursn");
        recruRsn.addBeforeF7SelectListener(this);

        BasedataEdit recruScene = this.getControl("recruscene");
        recruScene.addBeforeF7SelectListener(this);

        BasedataEdit adminOrg = this.getControl("adminorg");
        adminOrg.addBeforeF7SelectListener(this);

        this.addClickListeners(LBL_PREVIEW);
    }

    @Override
    public void afterLoadData(EventObject eventObject) {
        super.afterLoadData(eventObject);

        // On every form but the approval one, OfferReasonShowService splits reason fields into
        // those to show (left) and those to hide (right).
        if (!"tso_somk_offerapproveinfo".equals(this.getView().getFormShowParameter().getFormId())) {
            Pair<List<String>, List<String>> pair = OfferReasonShowService.getShowReason(this.getModel().getDataEntity(true));
            List<String> showReasons = pair.getLeft();
            List<String> notShowReason = pair.getRight();
            this.getView().setVisible(Boolean.TRUE, showReasons.toArray(new String[0]));
            this.getView().setVisible(Boolean.FALSE, notShowReason.toArray(new String[0]));
        }

        this.getView().setVisible(this.getView().getFormShowParameter().getStatus() == OperationStatus.EDIT, LBL_PREVIEW);

        // 是否显示试用期信息
        this.getView().setVisible(OfferUtils.hasPeriodTerm(this.getModel().getDataEntity(true)), "prpesalaryinfo", "pperiodterm", "pperiodtermunit");

        // Runs after the visibility steps; it may fill template and its content, but only in edit
        // status and only when no template is set.
        initOfferTemplate();

        // Embedded in a change-letter bill or an approval form, the whole basicinfo panel is
        // hidden.
        if (Objects.nonNull(this.getView().getParentView()) &&
                (HRStringUtils.equals("tso_changeletterbill", this.getView().getParentView().getEntityId()) || HRStringUtils.equals("tso_somk_offerapproveinfo", this.getView().getParentView().getEntityId()))) {
            this.getView().setVisible(Boolean.FALSE, "basicinfo");
        }

        setVisibleToOfferLetter();
    }

    /**
     * Picks the offer id whose edit switches apply: 0 for the application file page, the
     * approval's first entry offer on the approval form, otherwise the page's own primary key;
     * BaseShowParameter is tested before BillShowParameter.
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        FormShowParameter showParameter = this.getView().getFormShowParameter();

        if (HRStringUtils.equals((String) showParameter.getCustomParam("fromPage"), "appFilePage")) {
            // 0 tells initFieldEditSwitchInfo to build default switches instead of querying.
            initFieldEditSwitchInfo(0L);
            return;
        }
        if (showParameter instanceof BaseShowParameter) {
            BaseShowParameter baseShowParameter = (BaseShowParameter) showParameter;
            this.initFieldEditSwitchInfo(Long.parseLong(baseShowParameter.getPkId().toString()));
        } else if (showParameter instanceof BillShowParameter) {
            BillShowParameter billShowParameter = (BillShowParameter) showParameter;
            // 审批单页面：按分录中的Offer取字段编辑开关
            if ("tso_somk_offerapproveinfo".equals(this.getView().getFormShowParameter().getFormId())) {
                long approveId = Long.parseLong(billShowParameter.getPkId().toString());
                // Reads the offer id from the first row of entryentity of the approval bill, so
                // the approval is expected to hold at least one entry.
                long offerId = OfferBillServiceHelper.getInstance().queryOne(approveId).getDynamicObjectCollection("entryentity").get(0).getLong("offer.id");
                this.initFieldEditSwitchInfo(offerId);
            } else {
                this.initFieldEditSwitchInfo(Long.parseLong(billShowParameter.getPkId().toString()));
            }
        }
    }

    /**
     * The keyword change record is cached before any reaction below, and only the first entry of
     * the change set supplies newValue.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        super.propertyChanged(propertyChangedArgs);
        String name = propertyChangedArgs.getProperty().getName();
        // 检查是否有修改关键词变更数据
        OfferKeyWordsChangeService.cacheKeyWordChangeRecord(this.getView(), name);
        ChangeData changeData = propertyChangedArgs.getChangeSet()[0];
        Object newValue = changeData.getNewValue();

        if (HRStringUtils.equals(name, "template")) {
            LOG.info("template changed");
            updateTemplateContent(newValue);
        }
        // Changing the probation unit empties the probation term, so a number entered for the
        // previous unit is not kept.
        if (HRStringUtils.equals(name, "pperiodtermunit")) {
            this.getModel().setValue("pperiodterm", null);
        }
        // 招聘场景变化， 清除模板数据
        if (HRStringUtils.equals(name, "recruscene")) {
            // Templates are filtered by scene in beforeF7Select, so a scene change drops the
            // chosen template.
            this.getModel().setValue("template", null);
        }
    }

    /**
     * Preview needs a template; without one a tip is shown and nothing opens.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        if (source instanceof Label) {
            Label label = (Label) source;
            String key = label.getKey();
            if (HRStringUtils.equals(key, LBL_PREVIEW)) {
                DynamicObject dataEntity = this.getModel().getDataEntity(true);
                if (Objects.isNull(dataEntity.get("template"))) {
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择Offer Letter模板。", "OfferBasicInfoEdit_0", "tsc-tso-formplugin"));
                    return;
                }
                showLetter(dataEntity);
            }
        }
    }

    /**
     * 初始化Offer模板
     * 若模板字段为空，按逻辑获取
     */
    private void initOfferTemplate() {
        // Only edit status gets a default template; view and other statuses keep what was loaded.
        if (this.getView().getFormShowParameter().getStatus() != OperationStatus.EDIT) {
            return;
        }

        if (Objects.nonNull(this.getModel().getValue("template"))) {
            return;
        }

        // setDataChanged(false) after each branch keeps these automatic values from marking the
        // form as modified.
        DynamicObject lastOfferTemplate = OfferServiceHelper.getInstance().getLastOfferTemplate(this.getModel().getDataEntity(true));
        if (Objects.nonNull(lastOfferTemplate)) {
            this.getModel().setValue("template", lastOfferTemplate.getLong("id"));
            updateTemplateContent(lastOfferTemplate);
            this.getModel().setDataChanged(false);
        } else {
            setTemplateContent(null);
            this.getModel().setDataChanged(false);
        }
    }

    /**
     * Takes the template DynamicObject or null; with a value it reloads the template by id to read
     * its content_tag, with null it clears the content.
     */
    private void updateTemplateContent(Object templateObj) {
        if (Objects.nonNull(templateObj)) {
            LOG.info("template change not null");
            DynamicObject template = (DynamicObject) templateObj;
            DynamicObject offerTemplate = new OfferTemplateHelper().getOfferTemplate(template.getLong("id"));
            setTemplateContent(offerTemplate.getString("content_tag"));
        } else {
            setTemplateContent(null);
        }
    }

    /**
     * The approval form does not hold the content in its model, so nothing is written there.
     */
    private void setTemplateContent(Object obj) {
        if (!"tso_somk_offerapproveinfo".equals(this.getView().getFormShowParameter().getFormId())) {
            this.getModel().setValue("templatecontent_tag", obj);
        }
    }

    /**
     * Builds the letter HTML, puts it into the tso_offerletterinfo app cache under
     * richtexteditorap, and then asks the client to open tso_offerletterinfo as a slide bill; the
     * cache is written before the client actions are added.
     */
    private void showLetter(DynamicObject dynamicObject) {
        String content = "";
        // On the approval form the letter is rendered from the offer of the first entry, with the
        // chosen template's content set onto that offer first.
        if ("tso_somk_offerapproveinfo".equals(this.getView().getFormShowParameter().getFormId())) {
            DynamicObject entityObj = dynamicObject.getDynamicObjectCollection("entryentity").get(0);
            long offerId = entityObj.getLong("offer.id");
            DynamicObject offer = OfferServiceHelper.getInstance().getOfferById(offerId);
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_offertemplate");
            DynamicObject template = serviceHelper.queryOne(dynamicObject.getDynamicObject("template").getLong("id"));
            // If the chosen template can no longer be found, no preview opens and no message is
            // shown.
            if (HRObjectUtils.isEmpty(template)) {
                return;
            }
            offer.set("templatecontent_tag", template.get("content_tag"));

            content = OfferAttachmentService.getInstance().getOfferLetterContentByOffer(offer);
        } else {
            content = OfferAttachmentService.getInstance().getOfferLetterContentByOffer(dynamicObject);
        }

        IAppCache iAppCache = AppCache.get("tso_offerletterinfo");
        iAppCache.put("richtexteditorap", content);

        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);

        Map<String, Object> map = new HashMap(16);
        map.put("formId", "tso_offerletterinfo");
        proxy.addAction("setSlideBillFormId", map);
        proxy.addAction("showSlideBill", map);
    }

    /**
     * Requests from the application file page get no extra filters at all.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        if (HRStringUtils.equals((String) getView().getFormShowParameter().getCustomParam("fromPage"), "appFilePage")) {
            return;
        }

        String name = beforeF7SelectEvent.getProperty().getName();
        if (HRStringUtils.equals(name, "depcytype")) {
            // Dependency types are limited to enabled records with status C.
            QFilter filter = new QFilter("enable", "=", "1");
            filter.and(new QFilter("status", "=", "C"));
            beforeF7SelectEvent.addCustomQFilter(filter);
        }
        // With no recruitment type chosen, only reasons without a type and no scenes match.
        DynamicObject recruTyp = getModel().getDataEntity(true).getDynamicObject("recrutyp");
        // Example: with recrutyp empty, recruTypId is 0, so reasons match only where recrutyp is
        // null and scenes match none.
        long recruTypId = HRObjectUtils.isEmpty(recruTyp) ? 0L : recruTyp.getLong("id");
        // Recruitment reasons must be enabled, belong to group 1070_S, and either carry the
        // current type or no type.
        if (HRStringUtils.equals(name, "recrursn")) {
            QFilter filter = new QFilter("enable", "=", "1");
            filter.and(new QFilter("group.number", "=", "1070_S"));
            QFilter recruTypeFilter = new QFilter("recrutyp.fbasedataid", "=", recruTypId);
            recruTypeFilter.or(new QFilter("recrutyp.fbasedataid", "is null", null));
            filter.and(recruTypeFilter);
            beforeF7SelectEvent.addCustomQFilter(filter);
        }
        // Recruitment scenes must be enabled and linked to the current recruitment category.
        if (HRStringUtils.equals(name, "recruscene")) {
            QFilter filter = new QFilter("enable", "=", "1");
            filter.and(new QFilter("recruitmentcategory.fbasedataid", "=", recruTypId));
            beforeF7SelectEvent.addCustomQFilter(filter);
        }
        // Template filters go into the list filter parameter instead of addCustomQFilter: the type
        // filter only when a type is chosen, the org usage filters from busunit, and a scene
        // filter that also accepts templates with no scene.
        if (HRStringUtils.equals(name, "template")) {
            List<QFilter> customFilters = new ArrayList<>();
            DynamicObject dataEntity = getModel().getDataEntity(true);
            DynamicObject recruitType = dataEntity.getDynamicObject("recrutyp");
            if (!HRObjectUtils.isEmpty(recruitType)) {
                QFilter recrutypFilter = new QFilter("recrutyp", "=", recruitType.getLong("id"));
                customFilters.add(recrutypFilter);
            }
            // busunit is read without a null check, so it must be set before the template lookup
            // opens.
            long orgId = dataEntity.getDynamicObject("busunit").getLong("id");
            List<QFilter> useOrgFilters = ControlledDataCommonHelper.getEnableAndPassStatusQFilter("tsrbd", "tsrbd_offertemplate", orgId);
            customFilters.addAll(useOrgFilters);

            DynamicObject recruScene = dataEntity.getDynamicObject("recruscene");
            if (Objects.nonNull(recruScene)) {
                QFilter recruSceneFilter = new QFilter("mulrecruscene.fbasedataid", "=", recruScene.getLong("id"));
                recruSceneFilter.or(new QFilter("mulrecruscene.fbasedataid", "is null", null));
                customFilters.add(recruSceneFilter);
            }

            ListFilterParameter lfp = new ListFilterParameter();
            lfp.setQFilters(customFilters);

            // The cast assumes the template lookup opens as a list.
            ListShowParameter formShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            formShowParameter.setListFilterParameter(lfp);
        }
    }

    /**
     * 初始化Offer字段编辑开关信息
     *
     * @param offerId Offer ID
     */
    protected void initFieldEditSwitchInfo(Long offerId) {
        if (this.getView().getFormShowParameter().getStatus() == OperationStatus.VIEW) {
            return;
        }

        String fieldEnableJson = this.getPageCache().get("fieldSwitchCacheKey");
        JSONObject fieldEnableJsonObj;
        if (HRStringUtils.isEmpty(fieldEnableJson)) {
            //缓存中不存在
            if (HRStringUtils.equals((String) getView().getFormShowParameter().getCustomParam("fromPage"), "appFilePage") &&
                    offerId == 0) {
                //初始化数据
                OfferFieldEditSwitch fieldEditSetting = OfferFieldEditSwitch.init();
                // Stores the defaults and returns, so the overrides below do not run on this first
                // call.
                this.getPageCache().put("fieldSwitchCacheKey", JSON.toJSON(fieldEditSetting.getFieldEditSetting()).toString());
                return;
            } else {
                //查询后台是否有配置数据，没有则返回
                fieldEnableJsonObj = OfferFieldEditSwitchHelper.getInstance().queryFieldEnableJsonByOfferId(offerId);
                // No stored configuration leaves every field's enablement as the form defines it.
                if (Objects.isNull(fieldEnableJsonObj)) {
                    return;
                }
                this.getPageCache().put("fieldSwitchCacheKey", fieldEnableJsonObj.toJSONString());
            }
        } else {
            fieldEnableJsonObj = JSONObject.parseObject(fieldEnableJson);
        }

        // Left holds the field keys to enable and right those to disable; disabling runs first,
        // then enabling.
        Pair<List<String>, List<String>> pair = OfferFieldEnableService.getInstance().partJsonByEnable(fieldEnableJsonObj);
        List<String> enableFieldList = pair.getLeft();
        List<String> unEnableFieldList = pair.getRight();

        //设置不可用字段
        getView().setEnable(Boolean.FALSE, unEnableFieldList.toArray(new String[0]));
        //设置可用字段
        getView().setEnable(Boolean.TRUE, enableFieldList.toArray(new String[0]));

        // 复制 && 变更基本信息 的场合做一些字段的处理
        Boolean isCopy = this.getView().getFormShowParameter().getCustomParam("iscopy");
        // Only a copy of tso_somk_offerbaseinfo locks the probation flag here. A later branch
        // enables flex_haveperiodterm again unless ishaveperiodterm is 0.
        if (HRStringUtils.equals("tso_somk_offerbaseinfo", this.getView().getEntityId()) &&
                Objects.nonNull(isCopy) && isCopy) {
            // 先锁试用期字段
            lockPeriodTerm();
        }
        // 基本信息 > 员工关系类型、入职试用期都是可以编辑的（任何时机都可以编辑）
        getView().setEnable(Boolean.TRUE, "emprelationtype");
        // These fields are enabled whatever the switches said.
        this.getView().setEnable(Boolean.TRUE, "pperiodterm");
        this.getView().setEnable(Boolean.TRUE, "pperiodtermunit");
        // ishaveperiodterm 0 runs the probation lock check; any other value, null included,
        // enables flex_haveperiodterm.
        String isHavePeriodTerm = (String) this.getModel().getValue("ishaveperiodterm");
        if (HRStringUtils.equals(isHavePeriodTerm, "0")) {
            // 先锁试用期字段
            lockPeriodTerm();
        } else {
            this.getView().setEnable(Boolean.TRUE, "flex_haveperiodterm");
        }

        // 按岗位分配方式设置组织、岗位的可编辑性
        String postMode = this.getModel().getValue("postassignmode").toString();
        // postassignmode 1 enables organization and job, 2 and 3 enable organization and lock job,
        // other values keep the switch settings; the value must not be null because toString is
        // called on it.
        if (HRStringUtils.equals("2", postMode)) {
            this.getView().setEnable(true, "peadminorg");
            this.getView().setEnable(false, "pejob");
        }
        if (HRStringUtils.equals("3", postMode)) {
            this.getView().setEnable(true, "peadminorg");
            this.getView().setEnable(false, "pejob");
        }
        if (HRStringUtils.equals("1", postMode)) {
            this.getView().setEnable(true, "peadminorg");
            this.getView().setEnable(true, "pejob");
        }

    }

    /**
     * 当 劳动关系类型分类 为 试用期、再入职
     * 则  是否试用期 锁定
     */
    private void lockPeriodTerm() {
        // With no labor relation class nothing changes; this method only disables, never enables.
        DynamicObject laborRelTypeClsDy = (DynamicObject) this.getModel().getValue("laborreltypecls");
        if (HRObjectUtils.isEmpty(laborRelTypeClsDy)) {
            return;
        }

        long laborRelTypeClsDyId = laborRelTypeClsDy.getLong("id");
        // Only the probation and rehire preset ids lock the flag; any other class leaves it as it
        // is.
        if (laborRelTypeClsDyId == TSOPreDataEnum.LABORRELRELTYPECLS_PROBATION.getId() ||
                laborRelTypeClsDyId == TSOPreDataEnum.LABORRELRELTYPECLS_REHIRE.getId()) {
            this.getView().setEnable(Boolean.FALSE, "flex_haveperiodterm");
        }
    }

    /**
     * 根据审批单申请内容的配置，控制OfferLetter显示隐藏
     */
    private void setVisibleToOfferLetter() {
        // Acts only when the parent view is the approval form, and reads applycontent from the
        // parent's data entity.
        if (Objects.nonNull(this.getView().getParentView()) &&
                HRStringUtils.equals("tso_somk_offerapproveinfo", this.getView().getParentView().getEntityId())) {
            DynamicObject offerApproveDy = this.getView().getParentView().getModel().getDataEntity(true);
            String applyContent = offerApproveDy.getString("applycontent");
            JSONObject applyContentJson = JSONObject.parseObject(applyContent);
            // Empty or absent applycontent leaves templateinfo visible.
            if (Objects.isNull(applyContentJson)) {
                return;
            }
            Object letterFlag = applyContentJson.get("offer_letter");
            if (Objects.isNull(letterFlag))
                return;

            // The flag is compared with Integer 1, so any other value, a string "1" included,
            // hides templateinfo; a missing flag leaves it visible.
            if (!letterFlag.equals(1)) {
                this.getView().setVisible(Boolean.FALSE, "templateinfo");
            }
        }
    }
}
