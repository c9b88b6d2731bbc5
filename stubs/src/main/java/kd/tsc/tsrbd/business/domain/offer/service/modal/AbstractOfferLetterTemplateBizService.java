package kd.tsc.tsrbd.business.domain.offer.service.modal;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Replacement of the sibling application's hook of the Offer Letter template service (not to be had
 * here): the using application supplies the offer's values of the template variables.
 */
public abstract class AbstractOfferLetterTemplateBizService {

    /**
     * The values of the offer for the template variables, by variable name: a template refers to a
     * variable as {@code ${name}} (see {@code OfferFieldsHelper.getTemplateFields}).
     */
    public abstract Map<String, String> getTemplateValues(DynamicObject offer);
}
