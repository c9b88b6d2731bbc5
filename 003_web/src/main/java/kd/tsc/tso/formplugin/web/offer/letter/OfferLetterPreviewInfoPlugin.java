/*
 * Fills an HTML preview of an offer letter from one of two sources. If the content custom
 * parameter is present, it is treated as template text and rendered against the offer named by
 * offerid, using that offer's salary values when the salary type is "2". Otherwise the stored
 * letter named by letterid supplies the content. After either branch, the button panel's
 * visibility follows isHideButton and the HTML control receives the content.
 */
package kd.tsc.tso.formplugin.web.offer.letter;

import java.util.EventObject;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Html;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferAttachmentService;
import kd.tsc.tso.business.domain.offer.service.offerLetter.DefaultOfferLetterTemplateBizService;
import kd.tsc.tsrbd.business.domain.offer.service.modal.AbstractOfferLetterTemplateBizService;
import kd.tsc.tsrbd.business.domain.offer.service.modal.OfferLetterTemplateService;
import kd.tsc.tsrbd.business.domain.offer.service.modal.impl.IOfferLetterTemplateService;

public class OfferLetterPreviewInfoPlugin extends HRDynamicFormBasePlugin {

    private static final Log log = LogFactory.getLog(OfferLetterPreviewInfoPlugin.class);

    private static final String KEY_HTMLAP = "content";

    /**
     * Both helpers are fetched through getInstance once, when the plugin instance is created.
     */
    private OfferLetterServiceHelper letterServiceHelper = OfferLetterServiceHelper.getInstance();

    private OfferServiceHelper offerServiceHelper = OfferServiceHelper.getInstance();

    @Override
    public void afterBindData(EventObject eventObject) {
        super.afterBindData(eventObject);
        String content = "";
        FormShowParameter showParameter = getView().getFormShowParameter();
        Object contentParam = showParameter.getCustomParam("content");
        Boolean isHideButton = showParameter.getCustomParam("isHideButton");
        log.info("OfferLetterPreviewInfoPlugin.contentParam -> {}", contentParam);
        if (Objects.nonNull(contentParam)) {
            content = contentParam.toString();
            Object offerId = getOfferId();
            // A missing or zero offer id returns early, leaving the HTML control and the button
            // panel untouched.
            if (offerId == null || Long.parseLong(offerId.toString()) == 0) {
                return;
            }
            // The id is parsed from its text for the check above but cast to Long here, so offerid
            // must be passed as a Long.
            DynamicObject offer = offerServiceHelper.getOfferById((Long) offerId);
            AbstractOfferLetterTemplateBizService offerLetterTemplateBizService = new DefaultOfferLetterTemplateBizService();
            OfferLetterTemplateService templateService = new IOfferLetterTemplateService(offerLetterTemplateBizService);
            String salaryType = offer.getString("salarytype");
            // Salary type "2" renders with the salary map built from the offer; any other type
            // uses the overload that takes false.
            if ("2".equals(salaryType)){
                Map<String, String> salaryMap = OfferAttachmentService.getInstance().getSalaryMap(offer);
                log.info("OfferLetterPreviewInfoPlugin.salaryMap -> {}", salaryMap);
                content = templateService.previewOfferLetterTemplate(content, salaryMap, offer);
            }else{
                content = templateService.previewOfferLetterTemplate(content, false, offer);
            }
        } else {
            Object letterId = getLetterId();
            log.info("OfferLetterPreviewInfoPlugin.getLetterId -> {}", letterId);
            // A missing or zero letter id returns early, just as in the offer branch, so nothing
            // is shown.
            if (letterId == null || Long.parseLong(letterId.toString()) == 0) {
                return;
            }
            DynamicObject letterInfo = letterServiceHelper.queryOne(letterId);
            // If no letter is found, content stays empty and an empty preview is shown.
            if (letterInfo != null) {
                content = OfferAttachmentService.getInstance().getOfferLetterContentByOfferLetter(letterInfo);
            }
        }
        // The "flex_button" panel is hidden only when isHideButton is true; null counts as false.
        getView().setVisible(isHideButton == null || !isHideButton, "flex_button");
        Html html = getView().getControl(KEY_HTMLAP);
        // Both branches end with this single write, so the control shows either the rendered
        // template or the stored letter content.
        html.setConent(content);
    }

    private Object getOfferId() {
        return getView().getFormShowParameter().getCustomParam("offerid");
    }

    private Object getLetterId() {
        return getView().getFormShowParameter().getCustomParam("letterid");
    }

}
