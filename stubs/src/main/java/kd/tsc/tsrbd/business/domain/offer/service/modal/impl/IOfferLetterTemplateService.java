package kd.tsc.tsrbd.business.domain.offer.service.modal.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsrbd.business.domain.offer.service.modal.AbstractOfferLetterTemplateBizService;
import kd.tsc.tsrbd.business.domain.offer.service.modal.OfferLetterTemplateService;

/**
 * Replacement of the sibling application's Offer Letter template service (not to be had here): replaces
 * each {@code ${name}} of a template's content by the value the biz service gives for the offer.
 */
public class IOfferLetterTemplateService implements OfferLetterTemplateService {

    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)}");

    private final AbstractOfferLetterTemplateBizService bizService;

    public IOfferLetterTemplateService(AbstractOfferLetterTemplateBizService bizService) {
        this.bizService = bizService;
    }

    @Override
    public String previewOfferLetterTemplate(String content, Map<String, String> salaryMap, DynamicObject offer) {
        Map<String, String> values = new HashMap<>(bizService.getTemplateValues(offer));
        if (salaryMap != null) {
            values.putAll(salaryMap);
        }
        return render(content, values, false);
    }

    @Override
    public String previewOfferLetterTemplate(String content, boolean keepUnknown, DynamicObject offer) {
        return render(content, bizService.getTemplateValues(offer), keepUnknown);
    }

    private static String render(String content, Map<String, String> values, boolean keepUnknown) {
        if (content == null) {
            return null;
        }
        Matcher m = VARIABLE.matcher(content);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String value = values.get(m.group(1).trim());
            String text = value != null ? value : (keepUnknown ? m.group() : "");
            m.appendReplacement(out, Matcher.quoteReplacement(text));
        }
        m.appendTail(out);
        return out.toString();
    }
}
