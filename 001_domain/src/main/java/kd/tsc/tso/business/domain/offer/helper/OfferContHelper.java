package kd.tsc.tso.business.domain.offer.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * The report contact of offer letters (tso_offercont): contact, phone, e-mail and report address.
 */
public class OfferContHelper {

    static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tso_offercont");

    private OfferContHelper() {
    }

    /** The letter's report contact record, or null. */
    public static DynamicObject getConnect(long letterId) {
        return HELPER.queryOne("contact,contactphone,contactemail,reportaddress",
                new QFilter("offerletter", "=", letterId).toArray());
    }
}
