package kd.tsc.tso.business.domain.offer.helper;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Data access to offer letters (tso_offerletter).
 */
public class OfferLetterServiceHelper extends HRBaseServiceHelper {

    private static final OfferLetterServiceHelper INSTANCE = new OfferLetterServiceHelper();

    private OfferLetterServiceHelper() {
        super("tso_offerletter");
    }

    public static OfferLetterServiceHelper getInstance() {
        return INSTANCE;
    }
}
