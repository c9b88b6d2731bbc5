/*
 * Runs the screen that sends an offer notice. It locks the offer for editing before the form
 * opens. It then embeds an offer head page and a notice settings page and keeps their page ids in
 * the page cache. Most handlers find those child views and the message template views through that
 * cache. On the "send" operation a fixed chain of checks runs before the notice page is asked to
 * run "donothing" with the assembled options. Checks that need consent show confirm boxes whose
 * callbacks invoke "send" again with a page-cache flag or an "agreeTab" option. After a successful
 * send the form switches to VIEW, and closing or releasing the page frees the lock, prompting
 * first when data has changed.
 */
package kd.tsc.tso.formplugin.web.offer.moka.advice;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Joiner;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tso.business.domain.offer.helper.OfferAdviceBizHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferEditMutexHelper;
import kd.tsc.tso.business.domain.offer.service.advice.OfferSendService;
import kd.tsc.tso.business.domain.offer.service.advice.impl.DefaultOfferSendServiceImpl;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSendMultiLangConstants;
import kd.tsc.tso.common.util.OfferShowParamUtils;
import kd.tsc.tso.formplugin.web.offer.moka.advice.service.OfferAdviceInfoPluginService;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgFormService;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service.CfgMsgTemplateHelper;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferFieldsHelper;
import kd.tsc.tsrbs.common.utils.GenerateFormShowParamUtils;

/**
 * 拟Offer通知消息界面
 */
public class OfferAdviceInfoPlugin extends HRDynamicFormBasePlugin {

    private static final Log log = LogFactory.getLog(OfferAdviceInfoPlugin.class);
    /**
     * Keys of template variables whose values are checked before sending. getValidatorField drops
     * every key not listed here.
     */
    private static Set<String> validateFields = new HashSet<>(8);

    static {
        // 需要校验取值的模板变量字段
        validateFields.add("contact");
        validateFields.add("contactphone");
        validateFields.add("placework");
        // Of these keys, verifycode is acted on only by smsContentVerify; emailContentVerify looks
        // at contact, contactphone, reportaddress and contactemail.
        validateFields.add("verifycode");
        validateFields.add("reportaddress");
        validateFields.add("contactemail");
    }

    /**
     * Takes the offer's edit lock before anything is built, so two editors cannot open the same
     * offer's notice form at once.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        FormShowParameter showParameter = e.getFormShowParameter();
        Long offerId = showParameter.getCustomParam("offerid");
        StringBuilder stringBuilder = new StringBuilder();
        // requireMutex writes its reason into the builder; when it returns false the form does not
        // open and that text becomes the cancel message.
        boolean requireMutex = OfferEditMutexHelper.requireMutex(offerId, stringBuilder);
        if (!requireMutex) {
            e.setCancel(true);
            e.setCancelMessage(stringBuilder.toString());
        }
    }

    /**
     * Opens the two child pages and caches their page ids under cache_offer_head_page and
     * cache_offer_notice_pageId, the keys that getFormView later resolves.
     */
    @Override
    public void beforeBindData(EventObject e) {
        // 初始化打开Offer批文
        FormShowParameter showParameter = getView().getFormShowParameter();
        Long offerId = showParameter.getCustomParam("offerid");

        // A read-only form can never send, so the send bar is hidden and the lock taken in
        // preOpenForm is given back at once.
        if (OperationStatus.VIEW.equals(showParameter.getStatus())) {
            getView().setVisible(Boolean.FALSE, "bar_send");
            //只读状态，释放Offer资源锁
            OfferEditMutexHelper.releaseMutex(offerId);
        }
        //加载Offer批文页面
        FormShowParameter offerHeadInfoParam = OfferShowParamUtils
                .getOfferHeadInfoParam(offerId, OperationStatus.VIEW,
                        "tso_offerhead_notice");
        // The head page is always shown read-only; its cached page id lets afterDoOperation
        // refresh it after a send.
        offerHeadInfoParam.setSendToClient(true);
        getView().showForm(offerHeadInfoParam);
        getPageCache().put("cache_offer_head_page", offerHeadInfoParam.getPageId());

        //加载Offer通知设置页面
        Map<String, Object> paramMap = new HashMap<>(1);
        paramMap.put("offerid", offerId);
        FormShowParameter parameter = OfferAdviceBizHelper.getInContainerForm("tso_somk_offernotice",
                "noticeentitypanel", paramMap);
        // The notice page inherits this form's status, so in VIEW it is read-only too.
        parameter.setStatus(getView().getFormShowParameter().getStatus());
        parameter.setSendToClient(true);
        getView().showForm(parameter);
        getPageCache().put("cache_offer_notice_pageId", parameter.getPageId());
    }

    /**
     * Only "send" is handled. The checks run in a fixed order, and the first one that fails
     * cancels the operation and stops. Any exception from a check is logged and also cancels. Only
     * when every check passes does invokeHandle run.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("send".equals(operateKey)) {
            OperateOption sendOption = ((FormOperate) args.getSource()).getOption();
            try {
                // Each send attempt gathers the message content anew.
                getPageCache().remove("content");
                if (!judgePageFieldTip()) {
                    args.setCancel(true);
                    return;
                }
                // This call fills the "content" cache that verifyCode reads below, so it must run
                // before verifyCode.
                if (!verifyMessageTemplateContent()) {
                    args.setCancel(true);
                    return;
                }
                if (!verifyRcPersonOpenMessageTemplateContent()) {
                    args.setCancel(true);
                    return;
                }
                // confirmSkip is "1" only after the user accepted empty Offer Letter fields in
                // confirmCallBack; the flag lasts until invokeHandle clears it.
                if (!HRStringUtils.equals(getPageCache().get("confirmSkip"), "1") && !this.verifyOfferLetter()) {
                    args.setCancel(true);
                    return;
                }
                // agreeTab is present only when confirmCallBack re-invoked send after the user
                // accepted a message without the fixed password.
                if (StringUtils.isEmpty(sendOption.getVariableValue("agreeTab", "")) && !this.verifyCode()) {
                    args.setCancel(true);
                    return;
                }
                // Unlike the checks above, verifyLastReplyTime returns true when the check fails.
                if (verifyLastReplyTime()) {
                    args.setCancel(true);
                    return;
                }
            } catch (Exception ex) {
                log.error("verifySendOffer error :", ex);
                args.setCancel(true);
                return;
            }
            // 发送OFFER
            invokeHandle(operate, sendOption, args);
        }
    }

    /**
     * Returns true (failure) and shows a tip when today is after the last reply date on the notice
     * page. The time of day is removed by formatting and reparsing as yyyy-MM-dd, so only the date
     * part is compared. If parsing fails, the error is logged and the original value is compared.
     */
    private boolean verifyLastReplyTime() {
        IFormView noticePageView = getFormView("cache_offer_notice_pageId");
        Date lastReplyTime = (Date) noticePageView.getModel().getValue("lastreplytime");
        Date lastReplyDay = lastReplyTime;
        try {
            if (lastReplyDay != null) {
                lastReplyDay = HRDateTimeUtils.parseDate(HRDateTimeUtils.format(lastReplyTime), "yyyy-MM-dd");
            }
        } catch (ParseException exception) {
            log.error("OfferAdviceInfoPlugin-verifyLastReplyTime error : ", exception);
        }
        if (HRDateTimeUtils.dayAfter(HRDateTimeUtils.getNowDate(), lastReplyDay)) {
            getView().showTipNotification(ResManager.loadKDString("当前日期已超过Offer最晚回复日期期限，请修改最晚回复日期后，再发送Offer。",
                    "OfferAdviceInfoPlugin_15", "tsc-tso-formplugin", new Object[0]));
            return true;
        }

        return false;
    }

    /**
     * Clears confirmSkip so that a later send repeats the Offer Letter check. It then builds the
     * option passed to the notice page: template content, offerid, the operation name, cc and bcc
     * recipient lists, and the cached verifycode. The notice page validates through "donothing".
     */
    private void invokeHandle(AbstractOperate operate, OperateOption sendOption, BeforeDoOperationEventArgs args) {
        getPageCache().remove("confirmSkip");
        OperateOption operateOption = getOperateOption();
        operateOption.setVariableValue("operateName", operate.getOperateName().getLocaleValue());
        setMsgNoticeOperateOption(operateOption);
        IFormView noticePageView = getFormView("cache_offer_notice_pageId");
        String verifycode = getPageCache().get("verifycode");
        operateOption.setVariableValue("verifycode", verifycode);
        //发送OFFER前先由通知子页面做校验
        OperationResult operationResult = noticePageView.invokeOperation("donothing", operateOption);
        // On failure the message is shown and agreeTab is removed, so a later manual send asks
        // about the fixed password again. On success, users with no email address are reported.
        if (!operationResult.isSuccess()) {
            String message = OfferAdviceBizHelper.getOperateResultMessage(operationResult);
            getView().showErrorNotification(message);
            sendOption.removeVariable("agreeTab");
            args.setCancel(true);
        } else {
            tipNullEmail();
        }
    }

    /**
     * 提示验证码
     */
    private boolean verifyCode() {
        // Reads the message text that verifyMessage cached earlier in this same send attempt.
        String content = this.getView().getPageCache().get("content");
        String keyStr = ResManager.loadKDString("{固定密码}", "OfferAdviceInfoPlugin_10", "tsc-tso-formplugin", new Object[0]);
        String mainMsg = ResManager.loadKDString("消息通知中未包含“固定密码”，确认发送吗。", "OfferAdviceInfoPlugin_11", "tsc-tso-formplugin", new Object[0]);
        String assistMsg = ResManager.loadKDString("您可以返回编辑页面插入“固定密码”变量，或通过自选方式将“固定密码”发送给候选人，以便候选人能够及时登录，查询Offer Letter。", "OfferAdviceInfoPlugin_12", "tsc-tso-formplugin", new Object[0]);
        ConfirmCallBackListener listener = new ConfirmCallBackListener("OFFER_CONFIRM_FLAG", this);
        IFormView noticePageView = getFormView("cache_offer_notice_pageId");
        String sendType = OfferParamConfigService.getInstance().getOfferLetterSendType();
        String loginType = OfferParamConfigService.getInstance().getLoginType();
        // The fixed-password check applies when the send type is "2", or the send type is "1" with
        // login type "1", or the send type is "1" with login type "2" and isepannex set. For
        // example, send type "1", login type "2" and isepannex false skip the check.
        boolean isVerEncrypt = ("2".equals(sendType) || "1".equals(sendType) && "1".equals(loginType)) || ("1".equals(sendType) && "2".equals(loginType) && Boolean.parseBoolean(noticePageView.getModel().getValue("isepannex").toString()));
        if (!isVerEncrypt) {
            return true;
        }
        // Nothing was gathered, so there is no text to search and the check passes.
        if (HRStringUtils.isEmpty(content)) {
            return true;
        }
        // The confirm uses callback OFFER_CONFIRM_FLAG; returning false cancels this attempt, and
        // choosing Yes resends with agreeTab.
        if (!content.contains(keyStr)) {
            this.getView().showConfirm(mainMsg, assistMsg, MessageBoxOptions.OKCancel, ConfirmTypes.Default, listener);
            return false;
        }
        return true;
    }

    /**
     * Asks the service which Offer Letter variables have no value. If any are empty, it lists
     * their descriptions in a confirm and cancels the send; choosing Yes resends with confirmSkip
     * set.
     */
    private boolean verifyOfferLetter() {
        IFormView noticePageView = getFormView("cache_offer_notice_pageId");
        DynamicObject noticeDy = noticePageView.getModel().getDataEntity(true);
        Long offerId = getView().getFormShowParameter().getCustomParam("offerid");
        // key:变量key，value:变量文件描述（比如联系邮箱，联系人）
        Map<String, String> emptyValueFiledMap = OfferAdviceInfoPluginService.getInstance().verifyOfferLetter(noticeDy, offerId);
        if (emptyValueFiledMap.size() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            // Descriptions are joined by "、"; for example, entries labelled A and B give "A、B、"
            // before the trailing separator is removed.
            for (String value : emptyValueFiledMap.values()) {
                stringBuilder.append(value);
                stringBuilder.append("、");
            }
            // The map is non-empty here, so a separator always exists to delete.
            stringBuilder.deleteCharAt(stringBuilder.lastIndexOf("、"));
            String message = ResManager.loadKDString("Offer Letter%s变量字段值为空，确认发送吗？", "OfferAdviceInfoPlugin_6", "tsc-tso-formplugin", new Object[]{stringBuilder.toString()});
            getView().showConfirm(message, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("verifyOfferLetter", this));
            return false;
        }

        return true;
    }

    /**
     * For each enabled notice (candidate, then report contact person), reads the user ids from the
     * mkuser and bccuser entries of that message page. Each list is stored as JSON under its own
     * variable. An empty collection leaves its variable unset.
     */
    private void setMsgNoticeOperateOption(OperateOption operateOption) {
        IFormView noticePageView = getFormView("cache_offer_notice_pageId");
        DynamicObject noticeDy = noticePageView.getModel().getDataEntity(true);
        if (noticeDy.getBoolean("candidatenoticeopen")) {
            IFormView msgPageView = getFormView("cache_msg_tpl_page_id");
            DynamicObject msgDy = msgPageView.getModel().getDataEntity(true);
            DynamicObjectCollection mkUserCollection = msgDy.getDynamicObjectCollection("mkuser");
            if (!mkUserCollection.isEmpty()) {
                // Each entry holds a user reference in fbasedataid; for example, two entries with
                // ids 11 and 12 become "[11,12]".
                List<Long> mkUsers = mkUserCollection.stream().map(dynamicObject -> dynamicObject
                        .getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
                operateOption.setVariableValue("candidatenoticecr", SerializationUtils.toJsonString(mkUsers));
            }
            DynamicObjectCollection bccUserCollection = msgDy.getDynamicObjectCollection("bccuser");
            if (!bccUserCollection.isEmpty()) {
                List<Long> bccUsers = bccUserCollection.stream().map(dynamicObject -> dynamicObject
                        .getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
                operateOption.setVariableValue("candidatenoticesr", SerializationUtils.toJsonString(bccUsers));
            }
        }
        if (noticeDy.getBoolean("rcpersonopen")) {
            IFormView contactPersonView = getFormView("CACHE_REPORT_CONTACT_PERSON_MSG_PAGE_ID");
            DynamicObject contactPersonMsgDy = contactPersonView.getModel().getDataEntity(true);
            DynamicObjectCollection mkUserCollection = contactPersonMsgDy.getDynamicObjectCollection("mkuser");
            if (!mkUserCollection.isEmpty()) {
                List<Long> mkUsers = mkUserCollection.stream().map(dynamicObject -> dynamicObject
                        .getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
                operateOption.setVariableValue("rcpersonopencr", SerializationUtils.toJsonString(mkUsers));
            }
            DynamicObjectCollection bccUserCollection = contactPersonMsgDy.getDynamicObjectCollection("bccuser");
            if (!bccUserCollection.isEmpty()) {
                List<Long> bccUsers = bccUserCollection.stream().map(dynamicObject -> dynamicObject
                        .getDynamicObject("fbasedataid").getLong("id")).collect(Collectors.toList());
                operateOption.setVariableValue("rcpersonopensr", SerializationUtils.toJsonString(bccUsers));
            }

        }
    }

    /**
     * Merges the two lists into the candidate list, which is a fresh ArrayList, and shows one
     * result form listing every cc or bcc user without an email. Both checks run whatever the open
     * flags on the notice page are.
     */
    private void tipNullEmail() {
        List<String> candidateMsgEmail = checkCandidateMsgEmail();
        List<String> rcPersonMsgEmail = checkRcPersonMsgEmail();
        candidateMsgEmail.addAll(rcPersonMsgEmail);
        if (!candidateMsgEmail.isEmpty()) {
            String title = ResManager.loadKDString("抄送人/密送人邮件发送失败", "OfferAdviceInfoPlugin_4", "tsc-tso-formplugin", new Object[0]);
            FormShowParameter bosOperationResultParam = GenerateFormShowParamUtils.generateBosOperationResultFormShowParam(title, candidateMsgEmail, false);
            getView().showForm(bosOperationResultParam);
        }
    }

    /**
     * Builds one line "name：suffix" for each cc entry, then each bcc entry, of the report contact
     * person message page whose referenced user has an empty email. A user listed as both cc and
     * bcc appears twice.
     */
    private List<String> checkRcPersonMsgEmail() {
        List<String> notEmailName = new ArrayList<>(8);
        IFormView msgPageView = getFormView("CACHE_REPORT_CONTACT_PERSON_MSG_PAGE_ID");
        DynamicObject msgDy = msgPageView.getModel().getDataEntity(true);
        DynamicObjectCollection mkUserCollection = msgDy.getDynamicObjectCollection("mkuser");
        String messageSuffix = ResManager.loadKDString("未维护邮箱信息", "OfferAdviceInfoPlugin_5", "tsc-tso-formplugin", new Object[0]);
        List<String> nameCrList = mkUserCollection.stream()
                .filter(dynamicObject -> StringUtils.isEmpty(dynamicObject.getDynamicObject("fbasedataid")
                        .getString("email"))).map(dynamicObject ->
                        dynamicObject.getDynamicObject("fbasedataid").getString("name") + "："
                                + messageSuffix)
                .collect(Collectors.toList());
        // Collectors.toList does not return null, so the filtered lines are always added.
        Optional.ofNullable(nameCrList).ifPresent(notEmailName::addAll);
        DynamicObjectCollection bccUserCollection = msgDy.getDynamicObjectCollection("bccuser");
        List<String> emailSrList = bccUserCollection.stream()
                .filter(dynamicObject -> StringUtils.isEmpty(dynamicObject.getDynamicObject("fbasedataid")
                        .getString("email"))).map(dynamicObject ->
                        dynamicObject.getDynamicObject("fbasedataid").getString("name") + "："
                                + messageSuffix).collect(Collectors.toList());
        Optional.ofNullable(emailSrList).ifPresent(notEmailName::addAll);
        log.info("OfferAdviceInfoPlugin.checkRcPersonMsgEmail notEmailName : {}", notEmailName);
        return notEmailName;
    }

    /**
     * Same scan as checkRcPersonMsgEmail, but over the candidate message page's cc and bcc
     * entries.
     */
    private List<String> checkCandidateMsgEmail() {
        List<String> notEmailName = new ArrayList<>(8);
        IFormView msgPageView = getFormView("cache_msg_tpl_page_id");
        DynamicObject msgDy = msgPageView.getModel().getDataEntity(true);
        String messageSuffix = ResManager.loadKDString("未维护邮箱信息", "OfferAdviceInfoPlugin_5", "tsc-tso-formplugin", new Object[0]);
        DynamicObjectCollection mkUserCollection = msgDy.getDynamicObjectCollection("mkuser");
        List<String> nameCrList = mkUserCollection.stream()
                .filter(dynamicObject -> StringUtils.isEmpty(dynamicObject.getDynamicObject("fbasedataid")
                        .getString("email"))).map(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid").getString("name") + "："
                        + messageSuffix)
                .collect(Collectors.toList());
        Optional.ofNullable(nameCrList).ifPresent(notEmailName::addAll);
        DynamicObjectCollection bccUserCollection = msgDy.getDynamicObjectCollection("bccuser");
        List<String> emailSrList = bccUserCollection.stream()
                .filter(dynamicObject -> StringUtils.isEmpty(dynamicObject.getDynamicObject("fbasedataid")
                        .getString("email"))).map(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid").getString("name") + "："
                        + messageSuffix)
                .collect(Collectors.toList());
        Optional.ofNullable(emailSrList).ifPresent(notEmailName::addAll);
        log.info("OfferAdviceInfoPlugin.checkCandidateMsgEmail notEmailName : {}", notEmailName);
        return notEmailName;
    }

    /**
     * After a successful send, the head page is refreshed and this form is switched to VIEW. The
     * close flag is set, so closing skips the change prompt and still releases the lock, because
     * pageRelease releases only outside VIEW.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Failed sends and other operations leave the form editable, with the lock still held.
        if (!"send".equals(args.getOperateKey()) || !args.getOperationResult().isSuccess()) {
            return;
        }
        String headPageId = getPageCache().get("cache_offer_head_page");
        // The head page reruns its updateview operation, and sendFormAction pushes that page's
        // changes to the client.
        IFormView headPageView = OfferAdviceBizHelper.getFormViewByCacheKey(headPageId);
        headPageView.invokeOperation("updateview");
        this.getView().sendFormAction(headPageView);
        FormShowParameter showParameter = getView().getFormShowParameter();
        // Setting the status alone does not redraw the form; updateView re-renders it as
        // read-only.
        showParameter.setStatus(OperationStatus.VIEW);
        getPageCache().put("CLOSE_OFFER_NOTICE_VIEW_FLAG", "1");
        this.getView().updateView();
        getView().showSuccessNotification(OfferSendMultiLangConstants.sendOfferSuccess());
    }

    /**
     * Turns off the platform's change check and uses its own instead. When the close flag is "1",
     * the lock is released and closing goes ahead. Otherwise the notice and candidate message
     * pages are compared for changes. When there are none, the lock is released. When there are
     * changes, the close is cancelled and a confirm is shown.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent event) {
        super.beforeClosed(event);
        event.setCheckDataChange(false);
        String flag = getPageCache().get("CLOSE_OFFER_NOTICE_VIEW_FLAG");
        FormShowParameter showParameter = getView().getFormShowParameter();
        Long offerId = showParameter.getCustomParam("offerid");
        if ("1".equals(flag)) {
            OfferEditMutexHelper.releaseMutex(offerId);
            return ;
        }
        IFormView noticePageView = getFormView("cache_offer_notice_pageId");
        IFormView msgPageView = getFormView("cache_msg_tpl_page_id");
        // The report contact person message page is not part of this comparison.
        boolean unchanged = isDataUnchanged(noticePageView, msgPageView);
        if (unchanged) {
            OfferEditMutexHelper.releaseMutex(offerId);
            return;
        }
        event.setCancel(true);
        String message = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "BillView_2", "bos-form-mvc", new Object[0]);
        getView().showConfirm(message, MessageBoxOptions.OKCancel, new ConfirmCallBackListener("CLOSE_OFFER_NOTICE_VIEW_FLAG", this));
    }

    /**
     * Handles three callback ids, each raised by a confirm elsewhere in this class. Each checks
     * only for MessageBoxResult.Yes.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        String callBackId = event.getCallBackId();
        if (HRStringUtils.equals(callBackId, "CLOSE_OFFER_NOTICE_VIEW_FLAG")) {
            MessageBoxResult result = event.getResult();
            // Setting the flag before close makes the reentrant beforeClosed release the lock
            // instead of prompting again.
            if (result == MessageBoxResult.Yes) {
                getPageCache().put("CLOSE_OFFER_NOTICE_VIEW_FLAG", "1");
                getView().close();
            }
        }
        if ("OFFER_CONFIRM_FLAG".equals(event.getCallBackId())) {
            MessageBoxResult result = event.getResult();
            OperateOption operateOption = OperateOption.create();
            if (result == MessageBoxResult.Yes) {
                // agreeTab makes beforeDoOperation skip verifyCode on the repeated send; the other
                // checks run again.
                operateOption.setVariableValue("agreeTab", "1");
                getView().invokeOperation("send", operateOption);
            } else {
                // Declining clears confirmSkip, so the next send repeats the Offer Letter check.
                getPageCache().remove("confirmSkip");
                operateOption.removeVariable("agreeTab");
            }
        }

        if (HRStringUtils.equals(callBackId, "verifyOfferLetter")) {
            MessageBoxResult result = event.getResult();
            if (result == MessageBoxResult.Yes) {
                // With confirmSkip set to "1", the repeated send skips verifyOfferLetter;
                // invokeHandle clears the flag once all checks pass.
                getPageCache().put("confirmSkip", "1");
                getView().invokeOperation("send");
            } else {
                getPageCache().remove("confirmSkip");
            }
        }
    }

    /**
     * Releases the lock only outside VIEW. A form opened in VIEW already released it in
     * beforeBindData, and a form switched to VIEW after a send releases it in beforeClosed through
     * the close flag.
     */
    @Override
    public void pageRelease(EventObject e) {
        super.pageRelease(e);
        FormShowParameter showParameter = getView().getFormShowParameter();
        OperationStatus status = showParameter.getStatus();
        if (!status.equals(OperationStatus.VIEW)) {
            Long offerId = showParameter.getCustomParam("offerid");
            OfferEditMutexHelper.releaseMutex(offerId);
        }
    }

    /**
     * 判断必输项提示是否正确
     *
     * @return true校验成功,false校验失败
     */
    private Boolean judgePageFieldTip() {
        // Gathers the message views of the enabled notices. It validates the notice entity, then
        // those views, with DefaultOfferSendServiceImpl. The non-null messages are joined with ","
        // and shown as one tip, and the check passes only when the list is empty.
        List<IFormView> msgViews = new ArrayList<>();
        IFormView noticePageView = getFormView("cache_offer_notice_pageId");
        DynamicObject noticeDy = noticePageView.getModel().getDataEntity(true);
        IFormView msgPageView = null;
        if (noticePageView.getModel().getDataEntity().getBoolean("candidatenoticeopen")) {
            msgPageView = getFormView("cache_msg_tpl_page_id");
            // A view that cannot be resolved is left out of the list rather than failing the
            // check.
            if (null != msgPageView) {
                msgViews.add(msgPageView);
            }
        }
        IFormView contactPersonView = null;
        if (noticePageView.getModel().getDataEntity().getBoolean("rcpersonopen")) {
            contactPersonView = getFormView("CACHE_REPORT_CONTACT_PERSON_MSG_PAGE_ID");
            if (null != contactPersonView) {
                msgViews.add(contactPersonView);
            }
        }
        OfferSendService offerSendService = new DefaultOfferSendServiceImpl();
        List<String> msgList = offerSendService.validateShowFormMessage(noticeDy);
        msgList = offerSendService.validateShowFormMessage(msgList, msgViews);
        String showFormMessage = Joiner.on(",").skipNulls().join(msgList);
        if (HRStringUtils.isNotEmpty(showFormMessage)) {
            getView().showTipNotification(showFormMessage);
        }
        return msgList.isEmpty();
    }

    /**
     * Runs only when the candidate notice is open. It uses the candidate scene's field map and
     * also checks SMS content.
     */
    private boolean verifyMessageTemplateContent() {
        IFormView noticePageView = getFormView("cache_offer_notice_pageId");
        DynamicObject noticeDy = noticePageView.getModel().getDataEntity(true);
        if (!noticePageView.getModel().getDataEntity().getBoolean("candidatenoticeopen")) {
            return true;
        }
        IFormView msgPageView = getFormView("cache_msg_tpl_page_id");
        Map<String, String> msgFieldMap = OfferAdviceBizHelper.getMsgFieldByScene();
        if (!verifyMessage(true, msgPageView, noticeDy, msgFieldMap)) {
            return false;
        }
        return true;
    }

    /**
     * Fails when the message page cannot be resolved. For each channel in msgchannellist, it finds
     * that channel's tab page through the CHANNEL_PAGE_JSON map of channel id to page id. It reads
     * the tab's email or SMS text, adds it to the content, and validates it. The first channel
     * that fails stops the loop and returns false, after its tip has been shown.
     */
    private boolean verifyMessage(boolean isCheckSms, IFormView msgPageView, DynamicObject noticeDy, Map<String, String> msgFieldMap) {
        if (null == msgPageView) {
            return false;
        }
        String msgChannelList = msgPageView.getModel().getDataEntity().getString("msgchannellist");
        DynamicObject[] dynamicObjects = CfgMsgTemplateHelper.queryMsgChannels(CfgMsgFormService.getChannelListId(msgChannelList));
        JSONObject pageJson = JSONObject.parseObject(msgPageView.getPageCache().get("CHANNEL_PAGE_JSON"));
        DynamicObjectCollection entryEntity = msgPageView.getModel().getDataEntity().getDynamicObjectCollection("msgtemplate.entryentity");
        String content = getView().getPageCache().get("content");
        for (DynamicObject channel : dynamicObjects) {
            String richText;
            String smsContent;
            IFormView tabView = msgPageView.getView(pageJson.getString(channel.getString("id")));
            tabView.getModel().updateCache();
            richText = "";
            smsContent = "";
            // 渠道页签未缓存分类时，从模板分录中取内容
            if (null == tabView.getPageCache().get("category")) {
                for (DynamicObject entry : entryEntity) {
                    // The first template entry whose channelid matches this channel wins.
                    if (channel.getLong("id") == entry.getLong("channelid")) {
                        richText = entry.getString("emailtempcontext");
                        smsContent = entry.getString("smstempcontext");
                        break;
                    }
                }
                // 分录中没有邮件内容时，再按模板查询一次
                if (HRStringUtils.isEmpty(richText) && "email".equals(channel.getString("category"))) {
                    DynamicObject msgTemplate = msgPageView.getModel().getDataEntity().getDynamicObject("msgtemplate");
                    richText = CfgMsgTemplateHelper.queryMsgTemplateEmail(msgTemplate.getLong("id"));
                }
                if (HRStringUtils.isEmpty(smsContent) && "shortMsg".equals(channel.getString("category"))) {
                    smsContent = msgPageView.getModel().getDataEntity().getString("msgtemplate.smstemplate");
                }
            } else {
                // Every category other than email is read from smstemplate, so richText stays ""
                // for those channels.
                if ("email".equals(channel.getString("category"))) {
                    richText = String.valueOf(tabView.getModel().getValue("richcontent_tag"));
                } else {
                    smsContent = null == tabView.getModel().getValue("smstemplate") ? null : tabView.getModel().getValue("smstemplate").toString();
                }
            }
            // Appends to the content this send attempt cached so far, including a null sms or cache
            // value as the text "null". The sum is cached only after every channel passes; an early
            // return leaves the cache unchanged.
            content = content + richText + smsContent;
            if (emailContentVerify(noticeDy, richText, msgFieldMap)) {
                return false;
            }
            if (isCheckSms && smsContentVerify(noticeDy, smsContent, msgFieldMap)) {
                return false;
            }
        }
        getView().getPageCache().put("content", content);
        return true;
    }

    /**
     * Runs only when the report contact person notice is open. It uses that scene's field map and
     * skips SMS checks by passing false to verifyMessage.
     */
    private boolean verifyRcPersonOpenMessageTemplateContent() {
        IFormView noticePageView = getFormView("cache_offer_notice_pageId");
        DynamicObject noticeDy = noticePageView.getModel().getDataEntity(true);
        if (!noticePageView.getModel().getDataEntity().getBoolean("rcpersonopen")) {
            return true;
        }
        IFormView rcPersonMsgPageView = getFormView("CACHE_REPORT_CONTACT_PERSON_MSG_PAGE_ID");
        Map<String, String> msgFieldMap = OfferAdviceBizHelper.getReportPersonMsgFieldByScene();
        if (!verifyMessage(false, rcPersonMsgPageView, noticeDy, msgFieldMap)) {
            return false;
        }
        return true;
    }

    /**
     * 邮件内容变量校验
     */
    private boolean emailContentVerify(DynamicObject noticeDy, String richText, Map<String, String> msgFieldMap) {
        // Returns true (failure) when the email text references a variable whose notice field is
        // empty. Empty text passes. Only contact, contactphone, reportaddress and contactemail are
        // checked. Each missing field adds its display text from msgFieldMap followed by "、".
        log.info("OfferAdviceInfoPlugin.emailContentVerify.msgFieldMap -> {}", JSONObject.toJSONString(msgFieldMap));
        if (HRStringUtils.isNotEmpty(richText)) {
            StringBuilder msg = new StringBuilder();
            // 获取模板中使用的字段
            List<String> validatorField = getValidatorField(richText, msgFieldMap);
            log.info("OfferAdviceInfoPlugin.emailContentVerify.validatorField -> {}", JSONObject.toJSONString(validatorField));
            DynamicObject contact = noticeDy.getDynamicObject("contact");
            if (validatorField.contains("contact") && Objects.isNull(contact)) {
                msg.append(msgFieldMap.get("contact"));
                msg.append('、');
            }
            String contactPhone = noticeDy.getString("contactphone");
            if (validatorField.contains("contactphone") && HRStringUtils.isEmpty(contactPhone)) {
                msg.append(msgFieldMap.get("contactphone"));
                msg.append('、');
            }
            String reportAddress = noticeDy.getString("reportaddress");
            if (validatorField.contains("reportaddress") && HRStringUtils.isEmpty(reportAddress)) {
                msg.append(msgFieldMap.get("reportaddress"));
                msg.append('、');
            }
            String contactemail = noticeDy.getString("contactemail");
            if (validatorField.contains("contactemail") && HRStringUtils.isEmpty(contactemail)) {
                msg.append(msgFieldMap.get("contactemail"));
                msg.append('、');
            }
            if (HRStringUtils.isNotEmpty(msg.toString())) {
                // Drops the trailing "、"; for example, "A、B、" becomes "A、B", which MessageFormat
                // puts into {0}.
                msg = msg.deleteCharAt(msg.length() - 1);
                getView().showTipNotification(MessageFormat.format(ResManager.loadKDString("通知内容中引用{0}不能为空，请在通知信息中录入或在通知内容中去掉变量引用。", "OfferAdviceInfoPlugin_2", "tsc-tso-formplugin", new Object[0]), msg.toString()));
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true (failure) and shows a tip. Empty SMS text passes. The verifycode rule is
     * checked first, on its own. After that, only contact and reportaddress are checked, not phone
     * or email.
     */
    private boolean smsContentVerify(DynamicObject noticeDy, String smsContent, Map<String, String> msgFieldMap) {
        StringBuilder msg = new StringBuilder();
        if (HRStringUtils.isEmpty(smsContent)) {
            return false;
        }
        int loginType = noticeDy.getInt("logintype");
        boolean isepannex = noticeDy.getBoolean("isepannex");
        List<String> validatorField = getValidatorField(smsContent, msgFieldMap);
        boolean candidateNoticeOpen = noticeDy.getBoolean("candidatenoticeopen");
        // For example, login type 2 with the candidate notice open, no encrypted annex, and an SMS
        // that references verifycode fails with warning type "1".
        if (loginType == 2 && candidateNoticeOpen && !isepannex && validatorField.contains("verifycode")) {
            msg.append(getWarningTips("1"));
        }
        // At this point msg can hold only the verifycode warning, so a failure here returns before
        // the field checks.
        if (HRStringUtils.isNotEmpty(msg.toString())) {
            getView().showTipNotification(msg.toString());
            return true;
        }
        DynamicObject contact = noticeDy.getDynamicObject("contact");
        if (validatorField.contains("contact") && Objects.isNull(contact)) {
            msg.append(msgFieldMap.get("contact"));
            msg.append('、');
        }
        String reportAddress = noticeDy.getString("reportaddress");
        if (validatorField.contains("reportaddress") && HRStringUtils.isEmpty(reportAddress)) {
            msg.append(msgFieldMap.get("reportaddress"));
            msg.append('、');
        }
        if (HRStringUtils.isNotEmpty(msg.toString())) {
            msg = msg.deleteCharAt(msg.length() - 1);
            getView().showTipNotification(MessageFormat.format(ResManager.loadKDString("通知内容中引用{0}不能为空，请在通知信息中录入或在通知内容中去掉变量引用。", "OfferAdviceInfoPlugin_2", "tsc-tso-formplugin", new Object[0]), msg.toString()));
            return true;
        }
        return false;
    }

    /**
     * Only type "1" has a text; any other type gives null.
     */
    private String getWarningTips(String type) {
        if (HRStringUtils.equals(type, "1")) {
            return ResManager.loadKDString(" 当候选人登录我的offer的方式为短信验证码且不需要加密PDF版Offer Letter附件时，短信内容中无需引用验证码字段。",
                    "OfferAdviceInfoPlugin_3", "tsc-tso-formplugin", new Object[0]);
        }
        return null;
    }

    /**
     * 获取可以校验的字段
     */
    private List<String> getValidatorField(String content, Map<String, String> msgFieldMap) {
        // 获取模板中引用字段
        List<String> templateFields = OfferFieldsHelper.getTemplateFields(content);
        // Maps each placeholder text found in the content back to a field key by matching it
        // against msgFieldMap's values. Only keys in validateFields are kept, and the first such
        // key stops the inner search. For example, texts [A, X] with the map {contact: A} give
        // [contact]. A placeholder used twice yields its key twice.
        List<String> validatorField = new ArrayList<>(templateFields.size());
        for (String text : templateFields) {
            for (Map.Entry<String, String> msgField : msgFieldMap.entrySet()) {
                if (HRStringUtils.equals(msgField.getValue(), text)) {
                    if (validateFields.contains(msgField.getKey())) {
                        validatorField.add(msgField.getKey());
                        break;
                    }
                }
            }
        }
        return validatorField;
    }

    /**
     * Resolves a page id stored in this form's page cache; judgePageFieldTip and verifyMessage
     * check the result for null.
     */
    private IFormView getFormView(String pageKey) {
        String msgPageId = getView().getPageCache().get(pageKey);
        return OfferAdviceBizHelper.getFormViewByCacheKey(msgPageId);
    }

    /**
     * Starts a fresh option holding the cached template content and the offer id as a string. For
     * example, an id of 1001 becomes "1001", and a null id becomes "null".
     */
    private OperateOption getOperateOption() {
        OperateOption operateOption = OperateOption.create();
        String template = getView().getPageCache().get("cache_template_content");
        operateOption.setVariableValue("templatecontent_tag", template);
        Long offerId = getView().getFormShowParameter().getCustomParam("offerid");
        operateOption.setVariableValue("offerid", String.valueOf(offerId));
        return operateOption;
    }

    /**
     * Returns true when none of the views reports changed data. Any exception, including one from
     * a null or closed view, is logged and also counts as unchanged, so beforeClosed then releases
     * the lock without prompting.
     */
    private boolean isDataUnchanged(IFormView... formView) {
        try {
            Set<IFormView> views = Arrays.stream(formView).filter(ifv -> ifv.getModel().getDataChanged()).collect(Collectors.toSet());
            return views.isEmpty();
        } catch (Exception e) {
            log.error("view had closed", e);
            return true;
        }

    }
}
