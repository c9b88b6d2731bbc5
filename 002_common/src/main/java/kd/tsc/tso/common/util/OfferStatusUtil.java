package kd.tsc.tso.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;

/**
 * Reads the status enums of offers, their letters and approval bills from the records.
 */
public class OfferStatusUtil {

    /** The offer's status, or null when its status record is not an offer status. */
    public static OfferStatus getOfferStatus(DynamicObject offer) {
        return getOfferStatus(offer.getLong("status.id"));
    }

    /** The offer status of that status record id, or null when it is none. */
    public static OfferStatus getOfferStatus(long statusId) {
        for (OfferStatus status : OfferStatus.values()) {
            if (status.getCode() == statusId) {
                return status;
            }
        }
        return null;
    }

    /** The letter's sending status; NULL when it has none. */
    public static OfferLetterStatus getLetterStatus(DynamicObject letter) {
        long statusId = letter.getLong("letterstatus.id");
        for (OfferLetterStatus status : OfferLetterStatus.values()) {
            if (status.getCode() == statusId) {
                return status;
            }
        }
        return OfferLetterStatus.NULL;
    }

    /** The sending status of the offer's letter; NULL when the offer has no letter. */
    public static OfferLetterStatus getLetterStatusByOffer(DynamicObject offer) {
        DynamicObject letter = offer.getDynamicObject("offerletter");
        return letter == null ? OfferLetterStatus.NULL : getLetterStatus(letter);
    }

    /** The letter's reply status, or null when it has none. */
    public static OfferLetterReplyStatus getLetterReplyStatus(DynamicObject letter) {
        long statusId = letter.getLong("replystatus.id");
        for (OfferLetterReplyStatus status : OfferLetterReplyStatus.values()) {
            if (status.getCode() == statusId) {
                return status;
            }
        }
        return null;
    }

    /** The reply status of the offer's letter, or null when the offer has no letter. */
    public static OfferLetterReplyStatus getLetterReplyStatusByOffer(DynamicObject offer) {
        DynamicObject letter = offer.getDynamicObject("offerletter");
        return letter == null ? null : getLetterReplyStatus(letter);
    }

    /** The approval status of an offer bill (field billstatus). */
    public static OfferAuditStatus getOfferAuditStatus(DynamicObject offerApprovalBill) {
        return OfferAuditStatus.getStatusByCode(offerApprovalBill.getString("billstatus"));
    }
}
