package kd.tsc.tso.business.domain.offer.bo.oprecord;

import java.io.Serializable;
import java.util.Date;

/**
 * The new latest reply date of an offer letter and why it was extended.
 */
public class OfferLetterDelayReplyBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date lastReplyTime;
    private String delaySendDesc;

    public Date getLastReplyTime() {
        return lastReplyTime;
    }

    public void setLastReplyTime(Date lastReplyTime) {
        this.lastReplyTime = lastReplyTime;
    }

    public String getDelaySendDesc() {
        return delaySendDesc;
    }

    public void setDelaySendDesc(String delaySendDesc) {
        this.delaySendDesc = delaySendDesc;
    }
}
