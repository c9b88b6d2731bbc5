package kd.tsc.tso.business.domain.offer.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.service.offerLetter.DefaultOfferLetterTemplateBizService;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tspr.business.domain.rpc.impl.HsbsRpcServiceImpl;
import kd.tsc.tspr.common.dto.request.hsbs.QuerySalaryAmountReqDTO;
import kd.tsc.tspr.common.dto.response.hsbs.QuerySalaryAmountRespVal;
import kd.tsc.tsrbd.business.domain.cfgmsgtemplate.fieldscm.CfgMsgFieldSchemeService;
import kd.tsc.tsrbd.business.domain.offer.service.modal.OfferLetterTemplateService;
import kd.tsc.tsrbd.business.domain.offer.service.modal.impl.IOfferLetterTemplateService;

/**
 * The offer's attachments and the content of its Offer Letter (rendered from the template or as stored).
 */
public class OfferAttachmentService {

    private static final String ATTACHMENT_ENTITY = "tso_social_offerbase";
    private static final String ATTACHMENT_PANEL = "attachmentpanelap";
    private static final String ATTACHMENT_PAGE_CACHE_KEY = "offerAttachPageId";
    private static final String SALARY_GROUP = "salary";

    private OfferAttachmentService() {
    }

    private static class Instance {
        private static final OfferAttachmentService INSTANCE = new OfferAttachmentService();
    }

    public static OfferAttachmentService getInstance() {
        return Instance.INSTANCE;
    }

    /** Stores the attachments of the offer's attachment sub-page against offerId, or the model's id when offerId is 0. */
    public void saveAttachment(IFormView view, IDataModel model, Long offerId) {
        String attachmentPageId = view.getPageCache().get(ATTACHMENT_PAGE_CACHE_KEY);
        if (HRStringUtils.isEmpty(attachmentPageId)) {
            return;
        }
        AttachmentPanel panel = view.getView(attachmentPageId).getControl(ATTACHMENT_PANEL);
        Map<String, Object> attachmentDataMap = new HashMap<>(2);
        attachmentDataMap.put(ATTACHMENT_PANEL, panel.getAttachmentData());
        long id = offerId != null && offerId != 0L ? offerId : model.getDataEntity(true).getLong("id");
        AttachmentServiceHelper.saveTempAttachments(ATTACHMENT_ENTITY, id, view.getFormShowParameter().getAppId(), attachmentDataMap);
    }

    /** The offer's attachments, in a list the caller may add to. */
    public List<Map<String, Object>> getOfferAttachment(Long offerId) {
        return new ArrayList<>(AttachmentServiceHelper.getAttachments(ATTACHMENT_ENTITY, offerId, ATTACHMENT_PANEL));
    }

    /** The letter the offer's template content gives with the offer's values, for preview. */
    public String getOfferLetterContentByOffer(DynamicObject offer) {
        if ("2".equals(offer.getString("salarytype"))) {
            return generateLetterContent(getSalaryMap(offer), offer);
        }
        return generateLetterContent(Boolean.TRUE, offer);
    }

    /** The stored content of a letter: the draft until it is sent, then the sent content (the draft when none was kept). */
    public String getOfferLetterContentByOfferLetter(DynamicObject letter) {
        OfferLetterStatus status = OfferStatusUtil.getLetterStatus(letter);
        if (status == OfferLetterStatus.NULL || status == OfferLetterStatus.PRE_GENERATE
                || status == OfferLetterStatus.PRE_SEND || status == OfferLetterStatus.NOSEND_OUTTIME) {
            return letter.getString("lettercontent_tag");
        }
        return getSendLetterContentByOfferLetter(letter);
    }

    /** The content as sent to the candidate; the draft when no sent content was kept. */
    public String getSendLetterContentByOfferLetter(DynamicObject letter) {
        String sent = letter.getString("sendlettercontent_tag");
        return HRStringUtils.isEmpty(sent) ? letter.getString("lettercontent_tag") : sent;
    }

    /**
     * Template variable → amount of the offer's salary items held by the salary application; the variable of an item
     * is the number of its message template field of group "salary".
     */
    public Map<String, String> getSalaryMap(DynamicObject offer) {
        List<Long> salaryItemIds = CfgMsgFieldSchemeService.getInstance().getMsgTempFields(SALARY_GROUP);
        Map<String, String> salaryMap = new HashMap<>(salaryItemIds.size());
        if (salaryItemIds.isEmpty()) {
            return salaryMap;
        }
        Map<Long, String> variables = new HashMap<>(salaryItemIds.size());
        DynamicObject[] fields = new HRBaseServiceHelper("tsrbd_msgtplfield").query("number,refid",
                new QFilter[]{new QFilter("fieldgroup", "=", SALARY_GROUP), new QFilter("refid", "in", salaryItemIds)});
        for (DynamicObject field : fields) {
            variables.put(field.getLong("refid"), field.getString("number"));
        }
        QuerySalaryAmountReqDTO req = new QuerySalaryAmountReqDTO();
        req.setOfferCode(offer.getString("number"));
        req.setOfferId(offer.getLong("id"));
        req.setFormId("tso_somk_offerbaseinfo");
        req.setSalaryIdList(salaryItemIds);
        for (QuerySalaryAmountRespVal val : new HsbsRpcServiceImpl().querySalaryAmount(req).getResult()) {
            String variable = variables.get(val.getSalaryStdItemId());
            if (variable != null && val.getAmount() != null) {
                salaryMap.put(variable, val.getAmount().toPlainString());
            }
        }
        return salaryMap;
    }

    /**
     * Renders the first object's (the offer's) template content with its values; the flag keeps variables that have
     * no value. Further objects (e.g. the notice settings) supply the values of their own fields as well, taking
     * precedence over the offer's; variables left without a value are then dropped.
     */
    public String generateLetterContent(Boolean flag, DynamicObject... dys) {
        DynamicObject offer = dys[0];
        if (dys.length == 1) {
            return templateService().previewOfferLetterTemplate(offer.getString("templatecontent_tag"), flag, offer);
        }
        return templateService().previewOfferLetterTemplate(offer.getString("templatecontent_tag"), valuesOf(dys), offer);
    }

    /** The same for an offer whose salary the salary application holds: the salary map fills the salary variables. */
    public String generateLetterContent(Map<String, String> salaryMap, DynamicObject... dys) {
        Map<String, String> values = valuesOf(dys);
        values.putAll(salaryMap);
        return templateService().previewOfferLetterTemplate(dys[0].getString("templatecontent_tag"), values, dys[0]);
    }

    private OfferLetterTemplateService templateService() {
        return new IOfferLetterTemplateService(new DefaultOfferLetterTemplateBizService());
    }

    /** The template values of the objects after the first, later objects taking precedence. */
    private Map<String, String> valuesOf(DynamicObject... dys) {
        Map<String, String> values = new HashMap<>();
        for (int i = 1; i < dys.length; i++) {
            values.putAll(new DefaultOfferLetterTemplateBizService().getTemplateValues(dys[i]));
        }
        return values;
    }
}
