package kd.tsc.tso.business.domain.offer.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Data access to offers (tso_somk_offerbase).
 */
public class OfferServiceHelper extends HRBaseServiceHelper {

    private static final OfferServiceHelper INSTANCE = new OfferServiceHelper();

    private OfferServiceHelper() {
        super("tso_somk_offerbase");
    }

    public static OfferServiceHelper getInstance() {
        return INSTANCE;
    }

    /** The offer with the given fields, or null. */
    public DynamicObject queryOfferInfoById(String selectProps, long offerId) {
        return queryOne(selectProps, new QFilter("id", "=", offerId).toArray());
    }
}
