package kd.tsc.tso.business.domain.offer.service;

import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Rules of the dialog that delays the sending of an offer letter.
 */
public class OfferDelaySendPageService {

    private static final OfferDelaySendPageService INSTANCE = new OfferDelaySendPageService();

    private OfferDelaySendPageService() {
    }

    public static OfferDelaySendPageService getInstance() {
        return INSTANCE;
    }

    /** The earliest new latest send date: the day after the later of the letter's latest send date and now. */
    public Date getMinDateForDelaySend(DynamicObject letter) {
        Date now = new Date();
        Date lastSendTime = letter.getDate("lastsendtime");
        return DateUtils.addDays(lastSendTime != null && lastSendTime.after(now) ? lastSendTime : now, 1);
    }
}
