/*
 * Plain mutable holder with no logic. Each value is set and read through its own accessor pair,
 * and nothing here checks or defaults the values.
 */
package kd.tsc.tso.business.domain.offer.bo;

import kd.tsc.tso.common.enums.offer.status.IOfferStatus;

/**
 * What the head of an offer or onboarding page shows: number, apply time, status, applicant, recruit type, business unit.
 */
public class OfferHeadInfoBO {

    private String number;
    /**
     * Kept as text rather than a Date, so whoever fills it decides the format.
     */
    private String applyTime;
    /**
     * Typed by the status interface, so any status type that implements IOfferStatus can be held.
     */
    private IOfferStatus offerStatus;
    private String applicantName;
    /**
     * The recruit type and business unit are held as strings, not as data objects or keys.
     */
    private String recruitType;
    private String busUnit;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public IOfferStatus getOfferStatus() {
        return offerStatus;
    }

    public void setOfferStatus(IOfferStatus offerStatus) {
        this.offerStatus = offerStatus;
    }

    public String getApplicantName() {
        return applicantName;
    }

    public void setApplicantName(String applicantName) {
        this.applicantName = applicantName;
    }

    public String getRecruitType() {
        return recruitType;
    }

    public void setRecruitType(String recruitType) {
        this.recruitType = recruitType;
    }

    public String getBusUnit() {
        return busUnit;
    }

    public void setBusUnit(String busUnit) {
        this.busUnit = busUnit;
    }
}
