package kd.tsc.tso.business.domain.offer.helper;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.operate.result.OperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tso.business.domain.offer.service.OfferAttachmentService;

/**
 * Logic of the offer notice dialogs (tso_somk_offernoticeinfo, tso_somk_offernotice) and their message forms.
 */
public class OfferAdviceBizHelper {

    private static final String NOTICE_FORM = "tso_somk_offernotice";

    private static final SecureRandom RANDOM = new SecureRandom();

    private OfferAdviceBizHelper() {
    }

    /**
     * Publishes the offer letter again from the dialog data: the letter content is generated with the dialog's
     * values and the real verify code and updates the letter's attachment; the report contact is kept.
     */
    public static void mokaSendOfferAdvice(DynamicObject adviceData, String verifyCode) {
        long letterId = adviceData.getLong("letterid");
        DynamicObject offer = OfferServiceHelper.getInstance().getOfferById(adviceData.getLong("offerid"));
        DynamicObject template = adviceData.getDynamicObject("template");
        if (template != null) {
            offer.set("templatecontent_tag", template.getString("content_tag"));
        }
        String content;
        if ("2".equals(offer.getString("salarytype"))) {
            Map<String, String> salaryMap = OfferAttachmentService.getInstance().getSalaryMap(offer);
            content = OfferAttachmentService.getInstance().generateLetterContent(salaryMap, offer, adviceData);
        } else {
            content = OfferAttachmentService.getInstance().generateLetterContent(Boolean.FALSE, offer, adviceData);
        }
        // The published content is the letter's sent content, which the candidate's letter page shows.
        DynamicObject letter = OfferLetterServiceHelper.getInstance().queryOne(letterId);
        letter.set("sendlettercontent_tag", content);
        OfferLetterServiceHelper.getInstance().saveOne(letter);
        // The letter keeps its one attachment (same row and url); only its content and size change.
        List<Map<String, Object>> stored = AttachmentServiceHelper.getAttachments("tso_offerletter", letterId,
                "attachmentpanel_offerletter");
        Map<String, Object> attachment = new HashMap<>(4);
        String appFileName = Optional.ofNullable(offer.getDynamicObject("appfile")).map(a -> a.getString("name"))
                .orElse(offer.getString("candidatename"));
        attachment.put("name", appFileName + "-Offer Letter.pdf");
        attachment.put("url", stored.isEmpty() ? "tso_offerletter/" + letterId + "/" + System.currentTimeMillis() + ".pdf"
                : stored.get(0).get("url"));
        attachment.put("size", (long) (content == null ? 0 : content.getBytes(StandardCharsets.UTF_8).length));
        AttachmentServiceHelper.saveTempAttachments("tso_offerletter", letterId, "tsrsc",
                Collections.singletonMap("attachmentpanel_offerletter", Collections.singletonList(attachment)));
        saveConnect(letterId, adviceData);
    }

    /** Keeps the dialog's report contact, phone, e-mail and address as the letter's contact record. */
    private static void saveConnect(long letterId, DynamicObject adviceData) {
        DynamicObject connect = OfferContHelper.getConnect(letterId);
        if (connect == null) {
            connect = BusinessDataServiceHelper.newDynamicObject("tso_offercont");
            connect.set("offerletter", letterId);
        }
        connect.set("contact", adviceData.getDynamicObject("contact"));
        connect.set("contactphone", adviceData.getString("contactphone"));
        connect.set("contactemail", adviceData.getString("contactemail"));
        connect.set("reportaddress", adviceData.getDynamicObject("reportaddress"));
        OfferContHelper.HELPER.saveOne(connect);
    }

    /** Puts the dialog's current values into the custom parameters of a message form; nothing without a form. */
    public static void cacheMsgFormShowParameter(IFormView msgFormView, DynamicObject adviceData) {
        if (msgFormView == null) {
            return;
        }
        Map<String, Object> params = msgFormView.getFormShowParameter().getCustomParams();
        Date lastReplyTime = adviceData.getDate("lastreplytime");
        params.put("lastreplytime", lastReplyTime == null ? "" : HRDateTimeUtils.format(lastReplyTime, "yyyy-MM-dd"));
        params.put("contact", Optional.ofNullable(adviceData.getDynamicObject("contact")).map(c -> c.getString("name")).orElse(""));
        params.put("contactphone", adviceData.get("contactphone"));
        params.put("contactemail", adviceData.getString("contactemail"));
        params.put("verifycode", adviceData.getString("verifycode"));
        params.put("reportaddress", Optional.ofNullable(adviceData.getDynamicObject("reportaddress"))
                .map(a -> a.getString("name")).orElse(""));
    }

    public static String getParentCache(IPageCache cache, String key) {
        return cache.get(key);
    }

    public static void putParentCache(IPageCache cache, String key, String value) {
        cache.put(key, value);
    }

    /** The open view of the page, or null. */
    public static IFormView getFormViewByCacheKey(String pageId) {
        return pageId == null ? null : SessionManager.getCurrent().getView(pageId);
    }

    /** The letter's fixed password: the stored one, else a new six-digit one, which is stored on the letter. */
    public static String addVerifyCode(DynamicObject letter) {
        String code = letter.getString("verifycode");
        if (code == null || code.isEmpty()) {
            code = String.format("%06d", RANDOM.nextInt(1000000));
            letter.set("verifycode", code);
            OfferLetterServiceHelper.getInstance().updateOne(letter);
        }
        return code;
    }

    /** A show parameter for a form shown inside a container of the calling form. */
    public static FormShowParameter getInContainerForm(String formId, String targetKey, Map<String, Object> customParams) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        parameter.getOpenStyle().setTargetKey(targetKey);
        parameter.setCustomParams(customParams);
        return parameter;
    }

    /** The error messages of a failed operation, one a line; without validation errors, the operation's own message. */
    public static String getOperateResultMessage(OperationResult result) {
        String errors = result.getValidateResult().getValidateErrors().stream()
                .flatMap(error -> error.getAllErrorInfo().stream()).map(OperateInfo::getMessage)
                .collect(Collectors.joining("\n"));
        return errors.isEmpty() && result.getMessage() != null ? result.getMessage() : errors;
    }

    /** Field of the notice form → the text by which the candidate notice's templates reference it. */
    public static Map<String, String> getMsgFieldByScene() {
        return getFieldTexts(List.of("contact", "contactphone", "contactemail", "reportaddress", "verifycode"));
    }

    /** Field of the notice form → the text by which the report contact's templates reference it. */
    public static Map<String, String> getReportPersonMsgFieldByScene() {
        return getFieldTexts(List.of("contact", "contactphone", "contactemail", "reportaddress"));
    }

    private static Map<String, String> getFieldTexts(List<String> fields) {
        DataEntityPropertyCollection properties = BusinessDataServiceHelper.newDynamicObject(NOTICE_FORM)
                .getDynamicObjectType().getProperties();
        Map<String, String> texts = new LinkedHashMap<>(fields.size());
        for (String field : fields) {
            IDataEntityProperty property = properties.get(field);
            if (property != null) {
                texts.put(field, property.getDisplayName().getLocaleValue());
            }
        }
        return texts;
    }
}
