package kd.tsc.tsrbd.business.domain.offer.service.modal;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Replacement of the sibling application's Offer Letter template service (not to be had here):
 * renders a template's content with an offer's values.
 */
public interface OfferLetterTemplateService {

    /** The content with its variables replaced by the offer's values and the salary values of salaryMap. */
    String previewOfferLetterTemplate(String content, Map<String, String> salaryMap, DynamicObject offer);

    /** The content with its variables replaced by the offer's values; keepUnknown keeps the variables that have no value as written. */
    String previewOfferLetterTemplate(String content, boolean keepUnknown, DynamicObject offer);
}
