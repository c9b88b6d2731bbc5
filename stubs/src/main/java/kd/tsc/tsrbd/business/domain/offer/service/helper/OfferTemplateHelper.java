package kd.tsc.tsrbd.business.domain.offer.service.helper;

import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.watermark.WaterMark;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Replacement of the sibling application's helper of Offer Letter templates (not to be had here): reads
 * {@code tsrbd_offertemplate} rows from the stand-in database.
 */
public class OfferTemplateHelper {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrbd_offertemplate");

    public DynamicObject getOfferTemplate(long templateId) {
        return helper.queryOne(templateId);
    }

    /** Whether letters of the template carry a watermark; false for no such template. */
    public boolean isWatermark(long templateId) {
        DynamicObject template = helper.queryOne(templateId);
        return template != null && template.getBoolean("iswatermark");
    }

    /** The watermark shown on the form: the current user's name and today's date. */
    public WaterMark getWaterMark(String formId) {
        WaterMark waterMark = new WaterMark();
        waterMark.setText(RequestContext.get().getUserName() + " " + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        return waterMark;
    }
}
