package kd.tsc.tso.business.domain.offer.service.btnservice.delayreply.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;

/**
 * Checks on an offer's letter before its reply date is extended.
 */
public class OfferDelayReplyHelper {

    private static final OfferDelayReplyHelper INSTANCE = new OfferDelayReplyHelper();

    private OfferDelayReplyHelper() {
    }

    public static OfferDelayReplyHelper getInstance() {
        return INSTANCE;
    }

    /** Whether the letter was not replied to in time. */
    public boolean verifyLetterReplyStatusEqualsAlrOutTime(DynamicObject offer) {
        return OfferLetterReplyStatus.ALR_OUTTIME.getCode() == offer.getLong("offerletter.replystatus.id");
    }

    /** False when the letter is invalid and the settings do not let an invalid letter take effect again. */
    public boolean verifyLetterDataStatus(DynamicObject offer) {
        return OfferLetterDataStatus.INVALID.getCode() != offer.getLong("offerletter.datastatus.id")
                || OfferParamConfigService.getInstance().getOfferLetterCanTurnValidConfig();
    }
}
