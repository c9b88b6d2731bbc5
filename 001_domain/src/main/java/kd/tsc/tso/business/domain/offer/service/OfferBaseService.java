package kd.tsc.tso.business.domain.offer.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.common.util.OfferUtils;

/**
 * Questions about an offer asked by the pages around it.
 */
public class OfferBaseService {

    private OfferBaseService() {
    }

    public static OfferBaseService init() {
        return new OfferBaseService();
    }

    /** Whether the offer's application file is still in process. */
    public boolean getAppfileProcess(long offerId) {
        DynamicObject offer = OfferServiceHelper.getInstance().queryOne(offerId);
        return OfferUtils.checkAppFileInProcess(offer.getDynamicObject("appfile"));
    }
}
