package kd.tsc.tso.formplugin.web.offer.moka.advice.service;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferFieldsHelper;
import kd.tsc.tsrbd.business.domain.offer.service.helper.OfferTemplateHelper;

/**
 * Checks of the offer notice dialog: which variables of the chosen Offer Letter template have no value.
 */
public class OfferAdviceInfoPluginService {

    /** Template variables whose values must be given before the letter is sent. */
    private static final List<String> CHECKED_FIELDS =
            Arrays.asList("contact", "contactphone", "contactemail", "reportaddress", "placework", "verifycode");

    /**
     * The variables (${key}) the notice's letter template references that have no value, key to display name, in the
     * order of CHECKED_FIELDS. A value is taken from the notice, or from the offer when the notice has no such field.
     * Empty when no template is chosen or every referenced variable has a value.
     */
    public Map<String, String> verifyOfferLetter(DynamicObject noticeEntity, Long offerId) {
        Map<String, String> emptyFields = new LinkedHashMap<>();
        DynamicObject template = noticeEntity.getDynamicObject("template");
        if (template == null) {
            return emptyFields;
        }
        DynamicObject offerTemplate = new OfferTemplateHelper().getOfferTemplate(template.getLong("id"));
        String content = offerTemplate == null ? null : offerTemplate.getString("content_tag");
        if (HRObjectUtils.isEmpty(content)) {
            return emptyFields;
        }
        List<String> templateFields = OfferFieldsHelper.getTemplateFields(content);
        DynamicObject offer = null;
        for (String key : CHECKED_FIELDS) {
            DynamicObject source = noticeEntity;
            IDataEntityProperty property = noticeEntity.getDataEntityType().getProperties().get(key);
            if (property == null) {
                if (offer == null) {
                    offer = new HRBaseServiceHelper("tso_somk_offerbase").queryOne(offerId);
                }
                source = offer;
                property = offer.getDataEntityType().getProperties().get(key);
                if (property == null) {
                    continue;
                }
            }
            String text = property.getDisplayName().getLocaleValue();
            if (templateFields.contains(key) && HRObjectUtils.isEmpty(source.get(key))) {
                emptyFields.put(key, text);
            }
        }
        return emptyFields;
    }

    /**
     * Holder-class singleton: it is built on first call, and class initialization guarantees a
     * single instance across threads.
     */
    public static OfferAdviceInfoPluginService getInstance() {
        return Instance.INSTANCE;
    }

    private static class Instance {
        private final static OfferAdviceInfoPluginService INSTANCE = new OfferAdviceInfoPluginService();
    }

    private OfferAdviceInfoPluginService() {
    }
}
