package kd.tsc.tso.business.domain.offer.service.btnservice.replacereply.helper;

import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;

/**
 * Loads and checks the offers and letters of a reply given on the candidate's behalf.
 */
public class OfferReplaceReplyHelper {

    private static final OfferReplaceReplyHelper INSTANCE = new OfferReplaceReplyHelper();

    private OfferReplaceReplyHelper() {
    }

    public static OfferReplaceReplyHelper getInstance() {
        return INSTANCE;
    }

    public List<DynamicObject> getOfferByIdListForReplaceReply(List<Long> offerIds) {
        return getOfferByOfferId(offerIds);
    }

    public List<DynamicObject> getOfferByOfferId(List<Long> offerIds) {
        return Arrays.asList(OfferServiceHelper.getInstance().loadDynamicObjectArray(new QFilter("id", "in", offerIds).toArray()));
    }

    /** Whether the letter was sent and waits for a reply. */
    public boolean verifyReplyStatus(DynamicObject offer) {
        return OfferLetterStatus.ALR_SEND.getCode() == offer.getLong("offerletter.letterstatus.id")
                && OfferLetterReplyStatus.PRE_REPLY.getCode() == offer.getLong("offerletter.replystatus.id");
    }

    /** True when the letter was discarded, which fails the check. */
    public boolean verifyOfferLetterStatus(DynamicObject offer) {
        return OfferLetterStatus.ALR_DISCARD.getCode() == offer.getLong("offerletter.letterstatus.id");
    }

    /** Whether the letter went out as an attachment of the mail. */
    public boolean verifyOfferLetterSendType(DynamicObject offer) {
        return offer.getBoolean("offerletter.isgtannex");
    }

    /** Whether all the letters were sent on one day; true for none or one. */
    public boolean verifyListHaveSameSendTime(List<DynamicObject> offers) {
        return offers.stream().map(offer -> day(offer.getDate("offerletter.sendtime"))).distinct().count() <= 1;
    }

    private static Object day(Date date) {
        return date == null ? null : date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public List<DynamicObject> getOfferLetterByOfferForReplaceReply(List<DynamicObject> offers) {
        List<Long> letterIds = offers.stream().map(offer -> offer.getLong("offerletter.id")).filter(id -> id != 0)
                .collect(Collectors.toList());
        return Arrays.asList(OfferLetterServiceHelper.getInstance().loadDynamicObjectArray(new QFilter("id", "in", letterIds).toArray()));
    }
}
