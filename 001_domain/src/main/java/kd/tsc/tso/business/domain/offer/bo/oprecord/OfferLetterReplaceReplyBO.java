/*
 * Serializable holder of the values of one reply given for the candidate. It has plain accessors
 * and no checks between fields.
 */
package kd.tsc.tso.business.domain.offer.bo.oprecord;

import java.io.Serializable;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * A reply given on the candidate's behalf: "1" accept or "2" refuse, its date and the reason of a
 * refusal.
 */
public class OfferLetterReplaceReplyBO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as a code string. Nothing in this class limits it to the two codes.
     */
    private String replyResult;
    private Date realReplyDate;
    /**
     * A whole data object rather than a key. It and otherReasonDesc are not tied to the reply
     * result anywhere in this class.
     */
    private DynamicObject rejectReason;
    private String otherReasonDesc;

    public String getReplyResult() {
        return replyResult;
    }

    public void setReplyResult(String replyResult) {
        this.replyResult = replyResult;
    }

    public Date getRealReplyDate() {
        return realReplyDate;
    }

    public void setRealReplyDate(Date realReplyDate) {
        this.realReplyDate = realReplyDate;
    }

    public DynamicObject getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(DynamicObject rejectReason) {
        this.rejectReason = rejectReason;
    }

    public String getOtherReasonDesc() {
        return otherReasonDesc;
    }

    public void setOtherReasonDesc(String otherReasonDesc) {
        this.otherReasonDesc = otherReasonDesc;
    }
}
