package kd.tsc.tspr.common.dto.request.hsbs;

import java.util.List;

/**
 * Replacement of the sibling application's request for an offer's salary amounts (not to be had here).
 */
public class QuerySalaryAmountReqDTO {

    private String offerCode;

    private long offerId;

    private String formId;

    private List<Long> salaryIdList;

    public String getOfferCode() {
        return offerCode;
    }

    public void setOfferCode(String offerCode) {
        this.offerCode = offerCode;
    }

    public long getOfferId() {
        return offerId;
    }

    public void setOfferId(long offerId) {
        this.offerId = offerId;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public List<Long> getSalaryIdList() {
        return salaryIdList;
    }

    public void setSalaryIdList(List<Long> salaryIdList) {
        this.salaryIdList = salaryIdList;
    }
}
