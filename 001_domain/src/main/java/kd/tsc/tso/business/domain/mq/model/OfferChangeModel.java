/*
 * Immutable, serializable carrier of one offer change message, with the application file and offer
 * keys as primitives and the new status.
 */
package kd.tsc.tso.business.domain.mq.model;

import java.io.Serializable;

/**
 * Message that an offer's merged status changed, for the candidate's application file.
 */
public class OfferChangeModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long appfileId;
    /**
     * Boxed, unlike both keys, so it may be null. The producer forwards it unchanged as
     * offerStatus.
     */
    private final Long status;
    private final long offerId;

    public OfferChangeModel(long appfileId, Long status, long offerId) {
        this.appfileId = appfileId;
        this.status = status;
        this.offerId = offerId;
    }

    public long getAppfileId() {
        return appfileId;
    }

    public Long getStatus() {
        return status;
    }

    public long getOfferId() {
        return offerId;
    }
}
