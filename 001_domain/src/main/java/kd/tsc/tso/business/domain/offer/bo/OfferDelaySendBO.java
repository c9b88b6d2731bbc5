package kd.tsc.tso.business.domain.offer.bo;

import java.io.Serializable;
import java.util.Date;

/**
 * The new latest send date of an offer letter and why it was delayed.
 */
public class OfferDelaySendBO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date lastSendTime;
    private String delaySendDesc;

    public Date getLastSendTime() {
        return lastSendTime;
    }

    public void setLastSendTime(Date lastSendTime) {
        this.lastSendTime = lastSendTime;
    }

    public String getDelaySendDesc() {
        return delaySendDesc;
    }

    public void setDelaySendDesc(String delaySendDesc) {
        this.delaySendDesc = delaySendDesc;
    }
}
