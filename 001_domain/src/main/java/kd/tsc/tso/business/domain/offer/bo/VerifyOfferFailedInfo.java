/*
 * Mutable record of one failure. OfferVerifyResult.recordFailInfoForBase fills it through the
 * three-argument constructor with the offer's number, the error code and the message.
 */
package kd.tsc.tso.business.domain.offer.bo;

/**
 * Why one offer (or bill) failed a check before an operation.
 */
public class VerifyOfferFailedInfo {

    /**
     * For an offer this is its number, as recordFailInfoForBase passes it.
     */
    private String billNo;
    /**
     * An error code from OfferErrorEnum.getCode(), not readable text. failedMsg carries the text.
     */
    private String failedReason;
    private String failedMsg;

    public VerifyOfferFailedInfo() {
    }

    public VerifyOfferFailedInfo(String billNo, String failedReason, String failedMsg) {
        this.billNo = billNo;
        this.failedReason = failedReason;
        this.failedMsg = failedMsg;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getFailedReason() {
        return failedReason;
    }

    public void setFailedReason(String failedReason) {
        this.failedReason = failedReason;
    }

    public String getFailedMsg() {
        return failedMsg;
    }

    public void setFailedMsg(String failedMsg) {
        this.failedMsg = failedMsg;
    }
}
