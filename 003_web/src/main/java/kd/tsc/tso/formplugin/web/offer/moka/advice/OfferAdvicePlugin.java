/*
 * Drives the dialog that sends an offer advice for one offer. It loads the offer, its letter and
 * any contact record into the form and issues a verification code. On an operation it sends the
 * candidate and report-contact messages and regenerates the letter attachments. beforeBindData
 * must run first: it stores the verification code in the parent view's page cache, which every
 * later masked or plain read of the code uses, and it sets offerid and letterid on the data
 * entity. setLastReplyTimeRange records in this page's cache whether the reply deadline stays
 * editable, and beforeDoOperation reads that flag before checking the date. Attachments fetched
 * after each mokaSendOfferAdvice call are shared through the "offerattach" app cache keyed by the
 * letter id string, and the two message forms are reached through page ids stored in the parent
 * page cache.
 */
package kd.tsc.tso.formplugin.web.offer.moka.advice;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateTimeEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tso.business.domain.offer.helper.OfferAdviceBizHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferAttachmentHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferContHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferAttachmentService;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSendMultiLangConstants;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferTemplateHelper;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbd.common.utils.TerracePhoneFormChangeUtil;
import kd.tsc.tsrbs.business.domain.common.service.ControlledDataCommonHelper;

/**
 * Form plugin that handles this dialog's clicks, field changes and operations, and also filters
 * the template F7 list through beforeF7Select.
 */
public class OfferAdvicePlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {

    private static final Log log = LogFactory.getLog(OfferAdvicePlugin.class);

    private IAppCache iAppCache;

    private static final String PAGE_CACHE_CUSTOMPARAM = "customParam";

    /**
     * Attachment panel key under which the generated letter files of tso_offerletter are read back
     * by letter id after each mokaSendOfferAdvice call.
     */
    private static final String OFFERLETTER_ATTACHMENTKEY = "attachmentpanel_offerletter";

    @Override
    public void registerListener(EventObject e) {
        // Registers this plugin as click listener for the preview label, the two verify-code
        // toggles and the four expand/collapse buttons of the message sections, and as F7 listener
        // for template; click then dispatches on the control key.
        super.registerListener(e);
        Label preview = getControl("previewtemplate");
        preview.addClickListener(this);
        BasedataEdit template = getView().getControl("template");
        // 实现往基础资料 F7 中传递过滤条件
        template.addBeforeF7SelectListener(this);

        this.addClickListeners(new String[]{"showverifycode", "hideverifycode"});
        this.addClickListeners(new String[]{"candidatenoticeon", "candidatenoticeup", "rcpersonon", "rcpersonup"});
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // Picking a contact copies its phone, reformatted by TerracePhoneFormChangeUtil, and its
        // email into the form; clearing it empties both, and these two fields are what
        // beforeDoOperation passes to the report-contact message.
        if ("contact".equals(propertyName)) {
            DynamicObject contact = dataEntity.getDynamicObject("contact");
            if (Objects.nonNull(contact)) {
                String phone = TerracePhoneFormChangeUtil.getFormChangePhone(contact.getString("phone"));
                this.getModel().setValue("contactphone", phone);
                this.getModel().setValue("contactemail", contact.getString("email"));
            } else {
                this.getModel().setValue("contactphone", null);
                this.getModel().setValue("contactemail", null);
            }
        }
        // Turning isgtannex off forces isepannex to false and locks it, so isepannex can only be
        // true while isgtannex is; turning it on just unlocks isepannex without changing its
        // value.
        if ("isgtannex".equalsIgnoreCase(propertyName)) {
            if (!dataEntity.getBoolean("isgtannex")) {
                this.getModel().setValue("isepannex", Boolean.FALSE);
                this.getView().setEnable(Boolean.FALSE, "isepannex");
            } else {
                this.getView().setEnable(Boolean.TRUE, "isepannex");
            }
        }
        // The verify code field shows the masked code whenever isepannex is on; with it off, login
        // type "2" hides and empties the field, while any other login type still shows the masked
        // code.
        if ("isepannex".equalsIgnoreCase(propertyName)) {
            if (dataEntity.getBoolean("isepannex")) {
                dataEntity.set("verifycode", getDesensitizeVerifyCode());
                this.getView().setVisible(Boolean.TRUE, "verifycode");
            } else {
                String loginType = dataEntity.getString("logintype");
                if ("2".equals(loginType)) {
                    this.getView().setVisible(Boolean.FALSE, "verifycode");
                    dataEntity.set("verifycode", "");
                } else {
                    this.getView().setVisible(Boolean.TRUE, "verifycode");
                    dataEntity.set("verifycode", getDesensitizeVerifyCode());
                }
            }
        }
        // 如果是报道消息加载PDF，现场Moka发布，判断模板改变，添加对应的PDF信息
        // 获取参数配置信息
        String sendType = OfferParamConfigService.getInstance().getOfferLetterSendType();
        // The send type is fetched on every change, but this branch only acts for type "2" and a
        // template change: choosing a template generates the letter at once so its attachments can
        // be cached under the letter id, and clearing it stores null under that key and removes
        // the letter's old attachment data.
        if ("2".equals(sendType) && "template".equals(propertyName)) {
            DynamicObject template = this.getModel().getDataEntity(true).getDynamicObject("template");
            IAppCache appCache = AppCache.get("offerattach");
            // 根据模板加载附件，将附件放在缓存当中，当发布，需要传附件时，需要通过查询模板ID，将元素附件拿出来
            if (HRObjectUtils.isEmpty(template)) {
                appCache.put(dataEntity.getString("letterid"), null);
                OfferAttachmentHelper.getInstance().deleteOldDataIfExist((Long) this.getModel().getValue("letterid"));
            } else {
                // 调用现场发布接口
                log.info("OfferAdvicePlugin.propertyChanged.sendOfferAdvice begin");
                OfferAdviceBizHelper.mokaSendOfferAdvice(dataEntity,getVerifyCode());
                // 保存PDF附件信息
                List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("tso_offerletter", dataEntity.getLong("letterid"), OFFERLETTER_ATTACHMENTKEY);
                appCache.put(dataEntity.getString("letterid"), attachments);
                log.info("OfferAdvicePlugin attachments info: {}", attachments);
            }
        }
        // Runs after every property change, whatever the field: the message sections are re-synced
        // with their open flags, and both message forms are passed the current data entity through
        // cacheMsgFormShowParameter.
        showOrHidenMsg(this.getModel().getDataEntity());
        // 获取页面缓存的候选人信息的表单视图
        IFormView msgFormView = getCandidateMsgFormView();
        OfferAdviceBizHelper.cacheMsgFormShowParameter(msgFormView, dataEntity);
        // 获取页面缓存的报到联系人信息的表单视图
        IFormView reportContactPersonMsgFormView = getReportContactPersonMsgFormView();
        // 补充报到联系人信息拼接
        OfferAdviceBizHelper.cacheMsgFormShowParameter(reportContactPersonMsgFormView, dataEntity);

        log.info("OfferAdvicePlugin.propertyChanged iAppCache {}", iAppCache);
        // 调用服务，发布Offer Letter，每触发最晚回复时间或者报到地址触发一次，可以直接重复发布
        if ("lastreplytime".equals(propertyName) || "reportaddress".equals(propertyName)) {
            OfferAdviceBizHelper.mokaSendOfferAdvice(dataEntity,getVerifyCode());
        }
    }

    /**
     * Applies the candidatenoticeopen and rcpersonopen flags of the given object to the form. A
     * true flag writes "1" back and shows the section expanded (content and collapse panel
     * visible, expand panel hidden); a false flag writes "0" and hides all three panels. It is fed
     * the letter in beforeBindData and the form data on each property change.
     */
    private void showOrHidenMsg(DynamicObject dynamicObject) {
        boolean candidatenoticeopen = dynamicObject.getBoolean("candidatenoticeopen");
        if(candidatenoticeopen){
            this.getModel().setValue("candidatenoticeopen","1");
            this.getView().setVisible(Boolean.TRUE,"candidatenoticeflex","candidatenoticeupflex");
            this.getView().setVisible(Boolean.FALSE,"candidatenoticeonflex");
        } else {
            this.getModel().setValue("candidatenoticeopen","0");
            this.getView().setVisible(Boolean.FALSE,"candidatenoticeflex","candidatenoticeupflex","candidatenoticeonflex");
        }

        boolean rcpersonopen = dynamicObject.getBoolean("rcpersonopen");
        if(rcpersonopen){
            this.getModel().setValue("rcpersonopen","1");
            this.getView().setVisible(Boolean.TRUE,"rcpersonopenflex","rcpersonupflex");
            this.getView().setVisible(Boolean.FALSE,"rcpersononflex");
        } else {
            this.getModel().setValue("rcpersonopen","0");
            this.getView().setVisible(Boolean.FALSE,"rcpersonopenflex","rcpersonupflex","rcpersononflex");
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Preview needs a chosen template; the offer id comes from the custom parameter the dialog
        // was opened with, not from the data entity.
        if ("previewtemplate".equals(key)) {
            DynamicObject offer = getModel().getDataEntity(true);
            DynamicObject template = offer.getDynamicObject("template");
            if (null != template) {
                FormShowParameter parameter = this.getView().getFormShowParameter();
                Long offerId = parameter.getCustomParam("offerid");
                previewOfferTemplate(offerId, template);
            } else {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择Offer Letter模板。", "OfferBasicInfoEdit_0", "tsc-tso-formplugin"));
            }
        } else if ("showverifycode".equals(key)) {
            getModel().getDataEntity().set("verifycode", getDesensitizeVerifyCode());
            this.getView().setVisible(Boolean.FALSE, "showverifycode");
            this.getView().setVisible(Boolean.TRUE, "hideverifycode");
            this.getView().updateView("verifycode");
        } else if ("hideverifycode".equals(key)) {
            getModel().getDataEntity().set("verifycode", getVerifyCode());
            this.getView().setVisible(Boolean.FALSE, "hideverifycode");
            this.getView().setVisible(Boolean.TRUE, "showverifycode");
            this.getView().updateView("verifycode");
        }
        // Every click also reaches this method, which returns early for keys other than the four
        // message toggles.
        clickMsgExpandOrRetract(key);
    }

    private void clickMsgExpandOrRetract(String key) {
        // Only the four expand/collapse keys get past this check; the cases just toggle panel
        // visibility and never change the candidatenoticeopen or rcpersonopen flags.
        List<String> keyList = Arrays.asList("candidatenoticeon", "candidatenoticeup", "rcpersonon", "rcpersonup");
        if (!keyList.contains(key)) {
            return;
        }
        switch (key) {
            case "candidatenoticeon": {
                // 切换为展开状态
                this.getView().setVisible(Boolean.FALSE, "candidatenoticeonflex");
                this.getView().setVisible(Boolean.TRUE, "candidatenoticeupflex", "candidatenoticeflex");
                break;
            }
            case "candidatenoticeup": {
                // 切换为收起状态
                this.getView().setVisible(Boolean.TRUE, "candidatenoticeonflex");
                this.getView().setVisible(Boolean.FALSE, "candidatenoticeupflex", "candidatenoticeflex");
                break;
            }
            case "rcpersonon": {
                // 切换为展开状态
                this.getView().setVisible(Boolean.FALSE, "rcpersononflex");
                this.getView().setVisible(Boolean.TRUE, "rcpersonupflex", "rcpersonopenflex");
                break;
            }
            case "rcpersonup": {
                // 切换为收起状态
                this.getView().setVisible(Boolean.TRUE, "rcpersononflex");
                this.getView().setVisible(Boolean.FALSE, "rcpersonupflex", "rcpersonopenflex");
                break;
            }
            default: {
                // ignore
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 获取参数配置信息
        String sendType = OfferParamConfigService.getInstance().getOfferLetterSendType();
        FormShowParameter parameter = this.getView().getFormShowParameter();
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // 如果为2，即为moka现场发布，无需发布模板类型和模板，只需要发布，Offer Letter的，生成的附加电子版协议
        if (HRStringUtils.equals("2",sendType)) {
            // 隐藏登陆类型字段
            this.getView().setVisible(Boolean.FALSE, "logintype");
            // 是否发送附件不可编辑
            this.getView().setEnable(Boolean.FALSE,"isgtannex","isepannex");
            // 第一次开启弹框，是否存在模板
            if (Objects.nonNull(this.getModel().getValue("template"))) {
                // 调用服务，加载PDF
                // 获取offerid信息
                Long offerId = parameter.getCustomParam("offerid");
                // The offer and letter are reloaded by the offerid parameter rather than read from
                // the data entity; the attachments are keyed by the letter id as a string, the
                // same key used in propertyChanged and beforeDoOperation.
                DynamicObject offer = OfferServiceHelper.getInstance().getOfferById(offerId);
                DynamicObject letter = OfferLetterServiceHelper.getInstance().queryOne(offer.getDynamicObject("offerletter").getLong("id"));
                OfferAdviceBizHelper.mokaSendOfferAdvice(dataEntity,getVerifyCode());
                // 保存PDF附件信息
                List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("tso_offerletter", letter.getLong("id"), OFFERLETTER_ATTACHMENTKEY);
                IAppCache appCache = AppCache.get("offerattach");
                appCache.put(letter.getString("id"), attachments);
            }
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        // Requires the offerid custom parameter and an offer that has an offerletter reference;
        // the letter is then reloaded in full by that id.
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Long offerId = parameter.getCustomParam("offerid");
        DynamicObject offer = OfferServiceHelper.getInstance().getOfferById(offerId);
        DynamicObject letter = OfferLetterServiceHelper.getInstance().queryOne(offer.getDynamicObject("offerletter").getLong("id"));
        // Verify code state lives in the parent view's page cache, so every verify code getter in
        // this plugin reads it from there rather than from this page.
        IPageCache cache = this.getView().getParentView().getPageCache();

        // isepannex starts on and showverifycode starts hidden, so the form first displays the
        // masked code, with hideverifycode offered to reveal the plain one.
        this.getModel().setValue("isepannex",Boolean.TRUE);
        this.getView().setVisible(Boolean.FALSE,"showverifycode");
        // The code must be stored in the parent cache before getDesensitizeVerifyCode runs, since
        // that method reads it back from there; the letter then carries the masked code, so the
        // copy below puts only the masked form into the data entity.
        String verifyCode = OfferAdviceBizHelper.addVerifyCode(letter);
        OfferAdviceBizHelper.putParentCache(cache,"verifycode", verifyCode);
        letter.set("verifycode", getDesensitizeVerifyCode());
        // Runs before the copies and takes the deadline from the offer's own letter reference, not
        // from the form.
        setLastReplyTimeRange(offer);
        DynamicObject dataEntity = getModel().getDataEntity(true);
        HRDynamicObjectUtils.copy(offer,dataEntity);
        HRDynamicObjectUtils.copy(letter,(dataEntity));
        DynamicObject connect = OfferContHelper.getConnect(letter.getLong("id"));
        Optional.ofNullable(connect).ifPresent(conn -> {
            HRDynamicObjectUtils.copy(connect,dataEntity);
        });
        String loginType = OfferParamConfigService.getInstance().getLoginType();
        log.info("OfferAdvicePlugin.beforeBindData.loginType：{}", loginType);
        // A letter without a deadline gets now plus the configured last reply term, the same
        // offset that caps the picker in setLastReplyTimeRange and the check in
        // verifyLastReplyTime.
        if(dataEntity.get("lastreplytime") == null){
            // 获取最晚回复时间配置默认值
            int lastReplyTimeConfig = OfferParamConfigService.getInstance().getLastReplyTimeConfig();
            dataEntity.set("lastreplytime", DateUtils.afterNowDateTime(lastReplyTimeConfig));
        }
        dataEntity.set("logintype", loginType);
        // offerid and letterid set here are what beforeF7Select, the attachment calls and the
        // "offerattach" cache key read later.
        dataEntity.set("offerid",offer.getLong("id"));
        dataEntity.set("letterid",letter.getLong("id"));
        //展开收起消息字段处理
        showOrHidenMsg(letter);
        // Clears the changed flag so the initial fills above do not mark the form as modified.
        getModel().setDataChanged(false);
    }

    /**
     * Decides whether the last reply date stays editable. A missing or past deadline leaves the
     * field editable between tomorrow and now plus the configured term and sets checkLastReplyTime
     * to "1". A deadline of today or later is written back as that day, locked, and the flag is
     * set to "0". Example: a deadline of yesterday gives an editable field; a deadline of tomorrow
     * fixes the field to tomorrow.
     */
    private void setLastReplyTimeRange(DynamicObject offer) {
        DateTimeEdit dateTimeEdit = this.getControl("lastreplytime");
        // 在offer上面获取letter
        DynamicObject letter = offer.getDynamicObject("offerletter");
        // 获取最晚回复日期
        Date lastTime = letter.getDate("lastreplytime");

        // 判断当前时间与最晚回复时间的关系
        // 先转格式 yyyy-MM-dd
        Date lastReplyDay = lastTime;
        try {
            // Reduces the deadline to its day by formatting it and re-parsing it with yyyy-MM-dd;
            // if parsing fails, the full date-time is compared as it is.
            if (lastReplyDay != null) {
                lastReplyDay = HRDateTimeUtils.parseDate(HRDateTimeUtils.format(lastTime),"yyyy-MM-dd");
            }
        } catch (ParseException exception) {
            log.error("OfferAdvicePlugin-setLastReplyTimeRange error : ",exception);
        }

        if (lastReplyDay == null || HRDateTimeUtils.dayAfter(HRDateTimeUtils.getNowDate(), lastReplyDay)) {
            // 获取最晚回复时间配置默认值
            int lastReplyTimeConfig = OfferParamConfigService.getInstance().getLastReplyTimeConfig();
            dateTimeEdit.setMaxDate(DateUtils.afterNowDateTime(lastReplyTimeConfig));
            getPageCache().put("checkLastReplyTime","1");
            dateTimeEdit.setMinDate(HRDateTimeUtils.getNextDay(new Date()));
        } else if (HRDateTimeUtils.dayEquals(HRDateTimeUtils.getNowDate(), lastReplyDay) || HRDateTimeUtils.dayBefore(HRDateTimeUtils.getNowDate(), lastReplyDay)) {
            // 当前时间 = 传入时间 或当前时间 < 传入时间，即：最晚回复时间未到
            // 赋值，设置为不可修改
            this.getModel().setValue("lastreplytime",lastReplyDay);
            this.getView().setEnable(Boolean.FALSE, "lastreplytime");
            getPageCache().put("checkLastReplyTime","0");
        }

    }

    /**
     * Runs for every operation on the form, with no check of the operation key: it first checks
     * the deadline, then triggers sendmessage on each message form whose section flag is on, and
     * cancels on failure.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // 判断消息展开收起的勾选状态
        boolean candidateNoticeOpen = this.getModel().getDataEntity().getBoolean("candidatenoticeopen");
        boolean rcPersonOpen = this.getModel().getDataEntity().getBoolean("rcpersonopen");
        try {
            // A true result means verifyLastReplyTime has already cancelled the operation and set
            // its message.
            if (verifyLastReplyTime(args)) {
                return;
            }
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            // 获取页面缓存的候选人表单视图
            IPageCache cache = this.getView().getParentView().getPageCache();
            OperationResult operationResult = null;
            if (candidateNoticeOpen) {
                // Each message form is found through the page id the parent cached; the plain
                // verification code and today's date as yyyy-MM-dd are added to its custom
                // parameters before its sendmessage operation runs.
                String msgPageId = OfferAdviceBizHelper.getParentCache(cache, "cache_msg_tpl_page_id");
                IFormView formView = OfferAdviceBizHelper.getFormViewByCacheKey(msgPageId);
                Map<String, Object> customParams = formView.getFormShowParameter().getCustomParams();
                customParams.put("verifycode", getVerifyCode());
                customParams.put("sendofferdate", DateUtils.formatDate(DateUtils.nowDateTime(), "yyyy-MM-dd"));
                operationResult = formView.invokeOperation("sendmessage");
                log.info("OfferAdvicePlugin.beforeDoOperation operationResult : {}",operationResult);
            }
            // 获取页面缓存的报到联系人表单视图
            OperationResult reportContactPersonMsgOperationResult = null;
            if (rcPersonOpen) {
                String reportContactPersonMsgPageId = OfferAdviceBizHelper.getParentCache(cache, "CACHE_REPORT_CONTACT_PERSON_MSG_PAGE_ID");
                IFormView reportContactPersonMsgFormView = OfferAdviceBizHelper.getFormViewByCacheKey(reportContactPersonMsgPageId);
                Map<String, Object> reportContactPersonMsgCustomParams = reportContactPersonMsgFormView.getFormShowParameter().getCustomParams();
                reportContactPersonMsgCustomParams.put("verifycode", getVerifyCode());
                reportContactPersonMsgCustomParams.put("sendofferdate", DateUtils.formatDate(DateUtils.nowDateTime(), "yyyy-MM-dd"));
                // 发布报到联系人信息时需补充发送邮箱、手机字段信息
                reportContactPersonMsgCustomParams.put("email", this.getModel().getValue("contactemail"));
                reportContactPersonMsgCustomParams.put("phone", this.getModel().getValue("contactphone"));
                reportContactPersonMsgOperationResult = reportContactPersonMsgFormView.invokeOperation("sendmessage");
                log.info("OfferAdvicePlugin.beforeDoOperation reportContactPersonMsgOperationResult : {}",reportContactPersonMsgOperationResult);
            }
            // Cancels when both sends ran and both failed, or when only one ran and it failed; if
            // one fails while the other succeeds, or if neither section is open, processing
            // continues to the attachment step.
            boolean checkInvokeResult = operationResult != null && operationResult.isSuccess() == false && reportContactPersonMsgOperationResult != null && reportContactPersonMsgOperationResult.isSuccess() == false;
            boolean operationResultError = operationResult != null && operationResult.isSuccess() == false && reportContactPersonMsgOperationResult == null;
            boolean reportContactPersonMsgOperationResultError = reportContactPersonMsgOperationResult != null && reportContactPersonMsgOperationResult.isSuccess() == false && operationResult == null;
            if (checkInvokeResult || operationResultError || reportContactPersonMsgOperationResultError) {
                log.warn("OfferAdvicePlugin.beforeDoOperation.sendMessage.fail");
                args.setCancelMessage(OfferSendMultiLangConstants.sendOfferFail());
                args.setCancel(true);
                return;
            }
            // Reached only when the messages went out; the letter attachments are then
            // regenerated when the attachment option is on.
            if (dataEntity.getBoolean("isgtannex")) {
                log.info("OfferAdvicePlugin.beforeDoOperation.sendOfferAdvice begin");
                OfferAdviceBizHelper.mokaSendOfferAdvice(dataEntity,getVerifyCode());
                // 保存PDF附件信息
                List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("tso_offerletter", dataEntity.getLong("letterid"), OFFERLETTER_ATTACHMENTKEY);
                log.info("OfferAdvicePlugin.beforeDoOperation.attachments：{}", attachments);
                IAppCache appCache = AppCache.get("offerattach");
                appCache.put(dataEntity.getString("letterid"), attachments);
            }
        } catch (Exception e) {
            // 强制取消，不让提交
            args.setCancel(true);
            // Any exception, including one raised by the sends or the attachment step, cancels the
            // operation and is rethrown as KDBizException carrying the generic send failure
            // message and the original cause.
            ErrorCode errorCode = new ErrorCode("OfferAdvicePlugin", OfferSendMultiLangConstants.sendOfferFail());
            log.error("OfferAdvicePlugin.beforeDoOperation:", e);
            throw new KDBizException(errorCode, e);
        }
    }

    /**
     * Checks only when setLastReplyTimeRange left the field editable. The chosen date must lie
     * between the current moment and now plus the configured term. On either violation the field
     * is redrawn, the operation is cancelled with its own message, and true is returned so the
     * caller stops. Example: a date past the cap fails the first test; a date earlier than now
     * fails the second.
     */
    private boolean verifyLastReplyTime(BeforeDoOperationEventArgs args) {
        if (!needCheckLastReplyTime()) {
            return false;
        }
        Date lastReplyTime = getModel().getDataEntity(true).getDate("lastreplytime");
        // 获取最晚回复时间配置默认值
        int lastReplyTimeConfig = OfferParamConfigService.getInstance().getLastReplyTimeConfig();
        Date maxLastReplyTime = DateUtils.afterNowDateTime(lastReplyTimeConfig);
        if (lastReplyTime.after(maxLastReplyTime)) {
            this.getView().updateView("lastreplytime");
            args.setCancel(true);
            args.setCancelMessage(ResManager.loadKDString("最晚回复Offer Letter日期不能大于参数配置的最晚回复期限，请重新选择。", "OfferAdvicePlugin_0", "tsc-tso-formplugin"));
            return true;
        }
        Date date = new Date();
        if (date.after(lastReplyTime)) {
            this.getView().updateView("lastreplytime");
            args.setCancel(true);
            args.setCancelMessage(ResManager.loadKDString("最晚回复Offer Letter日期不能小于当前日期，请重新选择。", "OfferAdvicePlugin_1", "tsc-tso-formplugin"));
            return true;
        }
        return false;
    }

    /**
     * 根据选择好的模板预览信函
     */
    private void previewOfferTemplate(Long offerId, DynamicObject template) {
        // 加载模板
        DynamicObject offer = OfferServiceHelper.getInstance().getOfferById(offerId);
        // Loads the offer fresh and puts the template's content_tag onto it, then copies the
        // current form values onto the offer, the reverse direction of beforeBindData, so the
        // preview uses the values now in the dialog.
        OfferTemplateHelper offerTemplateHelper = new OfferTemplateHelper();
        DynamicObject offerTemplate = offerTemplateHelper.getOfferTemplate(template.getLong("id"));
        // 获取模板内容
        String templateContent = offerTemplate.getString("content_tag");
        log.info("previewOfferTemplate templateContent: {}", templateContent);
        // 将模板的富文本中保存的数据传递给Offer，为后面生成Offer Letter 存放信息
        offer.set("templatecontent_tag", templateContent);
        DynamicObject entity = this.getModel().getDataEntity(true);
        HRDynamicObjectUtils.copy(entity, offer);
        showLetter(entity, offer);
    }

    private void showLetter(DynamicObject entity, DynamicObject offer) {
        // 按薪酬类型生成信函内容
        String salaryType = offer.getString("salarytype");
        String content;
        if ("2".equals(salaryType)) {
            Map<String, String> salaryMap = OfferAttachmentService.getInstance().getSalaryMap(offer);
            content = OfferAttachmentService.getInstance().generateLetterContent(salaryMap, offer, entity);
        } else {
            content = OfferAttachmentService.getInstance().generateLetterContent(Boolean.FALSE, offer, entity);
        }
        // The generated content is placed in the tso_offerletterinfo app cache under
        // richtexteditorap before the client actions are queued to set tso_offerletterinfo as the
        // slide form and show it.
        IAppCache iAppCache = AppCache.get("tso_offerletterinfo");
        iAppCache.put("richtexteditorap", content);
        IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
        Map<String, Object> map = new HashMap<>(16);
        map.put("formId","tso_offerletterinfo");
        proxy.addAction("setSlideBillFormId", map);
        proxy.addAction("showSlideBill", map);
    }

    // 获取页面缓存的候选人消息的表单视图
    private IFormView getCandidateMsgFormView() {
        // The candidate message form is not held by this plugin; its page id is stored in the
        // parent cache under cache_msg_tpl_page_id and is resolved to a view on each call.
        IPageCache cache = this.getView().getParentView().getPageCache();
        String pageId = OfferAdviceBizHelper.getParentCache(cache, "cache_msg_tpl_page_id");
        return OfferAdviceBizHelper.getFormViewByCacheKey(pageId);
    }

    // 获取页面缓存的报到联系人消息的表单视图
    private IFormView getReportContactPersonMsgFormView() {
        IPageCache cache = this.getView().getParentView().getPageCache();
        // Same lookup as for the candidate form, under the CACHE_REPORT_CONTACT_PERSON_MSG_PAGE_ID
        // key.
        String pageId = OfferAdviceBizHelper.getParentCache(cache, "CACHE_REPORT_CONTACT_PERSON_MSG_PAGE_ID");
        return OfferAdviceBizHelper.getFormViewByCacheKey(pageId);
    }

    private String getDesensitizeVerifyCode() {
        IPageCache cache = this.getView().getParentView().getPageCache();
        String verifyCode = OfferAdviceBizHelper.getParentCache(cache, "verifycode");
        // Keeps the first and last characters and replaces each non-whitespace character between
        // them with '*', so "123456" becomes "1****6"; it expects a cached code of at least two
        // characters.
        String desensitizeContent = verifyCode.substring(1, verifyCode.length() - 1).replaceAll("\\S", "*");
        return verifyCode.charAt(0) + desensitizeContent + verifyCode.charAt(verifyCode.length() - 1);
    }

    private String getVerifyCode() {
        IPageCache cache = this.getView().getParentView().getPageCache();
        return OfferAdviceBizHelper.getParentCache(cache, "verifycode");
    }

    private boolean needCheckLastReplyTime() {
        String checkLastReplyTime = getPageCache().get("checkLastReplyTime");
        // Only the value "1" enables the deadline check; an absent flag or "0" disables it.
        return HRStringUtils.isNotEmpty(checkLastReplyTime) && HRStringUtils.equals(checkLastReplyTime, "1");
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        // Only the template F7 is filtered; the offer is looked up by the offerid set in
        // beforeBindData, and if no offer is found the list is shown unfiltered.
        if (HRStringUtils.equals("template",fieldKey)) {
            long offerId = this.getModel().getDataEntity(true).getLong("offerid");

            DynamicObject offerDy = OfferServiceHelper.getInstance().getOfferById(offerId);
            if (HRObjectUtils.isEmpty(offerDy)) {
                // 获取不到offer 对象就不过滤了
                return;
            }
            List<QFilter> customFilters = new ArrayList<>();
            // 薪酬方案要匹配
            QFilter filter = new QFilter("salarydettype", "=", offerDy.getString("salarytype"));
            customFilters.add(filter);

            // 录用类型
            DynamicObject recruitType = offerDy.getDynamicObject("recrutyp");
            if (!HRObjectUtils.isEmpty(recruitType)) {
                customFilters.add(new QFilter("recrutyp", "=", recruitType.getLong("id")));
            }
            // 适用招聘场景
            DynamicObject recruScene = offerDy.getDynamicObject("recruscene");
            if (Objects.nonNull(recruScene)) {
                QFilter recruSceneFilter = new QFilter("mulrecruscene.fbasedataid","=",recruScene.getLong("id"));
                customFilters.add(recruSceneFilter);
            }
            // 使用组织要匹配
            long orgId = offerDy.getDynamicObject("busunit").getLong("id");
            // 增加受控权限视图控制
            List<QFilter> useOrgFilters = ControlledDataCommonHelper.getEnableAndPassStatusQFilter("tsrbd", "tsrbd_offertemplate", orgId);
            customFilters.addAll(useOrgFilters);
            ListFilterParameter lfp = new ListFilterParameter();
            lfp.setQFilters(customFilters);
            // The collected filters become the list filter parameter of the F7 show parameter,
            // which this event carries as a ListShowParameter.
            ListShowParameter parameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            parameter.setListFilterParameter(lfp);

        }
    }
}
