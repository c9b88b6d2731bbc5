/*
 * Holds the job data as plain fields with no checks, so references that are never set stay null
 * and numbers stay 0; createOnBrd stores a null reference as id 0 and a null supervisorIdList as
 * an empty text.
 */
package kd.tsc.tspr.business.domain.offer.mq.model;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Replacement of the sibling application's offer data of a new employee (not to be had here): the job
 * data that onboarding takes from the onboarding bill and its offer.
 */
public class InductionOfferDataBo {

    private DynamicObject recrutyp;

    private DynamicObject peadminorg;

    private DynamicObject placework;

    private DynamicObject agreePlacework;

    private String postassignmode;

    private DynamicObject peposition;

    private DynamicObject pestdposition;

    private DynamicObject pejob;

    private DynamicObject jobgrade;

    private DynamicObject joblevel;

    private DynamicObject emprelationtype;

    private Date pemploymenttime;

    private String number;

    private long offerId;

    private long laborRelTypeCls;

    private String isHavePeriodTerm;

    private int pperiodterm;

    private String pperiodtermunit;

    private List<Long> supervisorIdList;

    public DynamicObject getRecrutyp() {
        return recrutyp;
    }

    public void setRecrutyp(DynamicObject recrutyp) {
        this.recrutyp = recrutyp;
    }

    public DynamicObject getPeadminorg() {
        return peadminorg;
    }

    public void setPeadminorg(DynamicObject peadminorg) {
        this.peadminorg = peadminorg;
    }

    public DynamicObject getPlacework() {
        return placework;
    }

    public void setPlacework(DynamicObject placework) {
        this.placework = placework;
    }

    public DynamicObject getAgreePlacework() {
        return agreePlacework;
    }

    public void setAgreePlacework(DynamicObject agreePlacework) {
        this.agreePlacework = agreePlacework;
    }

    public String getPostassignmode() {
        return postassignmode;
    }

    public void setPostassignmode(String postassignmode) {
        this.postassignmode = postassignmode;
    }

    public DynamicObject getPeposition() {
        return peposition;
    }

    public void setPeposition(DynamicObject peposition) {
        this.peposition = peposition;
    }

    public DynamicObject getPestdposition() {
        return pestdposition;
    }

    public void setPestdposition(DynamicObject pestdposition) {
        this.pestdposition = pestdposition;
    }

    public DynamicObject getPejob() {
        return pejob;
    }

    public void setPejob(DynamicObject pejob) {
        this.pejob = pejob;
    }

    public DynamicObject getJobgrade() {
        return jobgrade;
    }

    public void setJobgrade(DynamicObject jobgrade) {
        this.jobgrade = jobgrade;
    }

    public DynamicObject getJoblevel() {
        return joblevel;
    }

    public void setJoblevel(DynamicObject joblevel) {
        this.joblevel = joblevel;
    }

    public DynamicObject getEmprelationtype() {
        return emprelationtype;
    }

    public void setEmprelationtype(DynamicObject emprelationtype) {
        this.emprelationtype = emprelationtype;
    }

    public Date getPemploymenttime() {
        return pemploymenttime;
    }

    public void setPemploymenttime(Date pemploymenttime) {
        this.pemploymenttime = pemploymenttime;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getOfferId() {
        return offerId;
    }

    public void setOfferId(long offerId) {
        this.offerId = offerId;
    }

    public long getLaborRelTypeCls() {
        return laborRelTypeCls;
    }

    public void setLaborRelTypeCls(long laborRelTypeCls) {
        this.laborRelTypeCls = laborRelTypeCls;
    }

    public String getIsHavePeriodTerm() {
        return isHavePeriodTerm;
    }

    public void setIsHavePeriodTerm(String isHavePeriodTerm) {
        this.isHavePeriodTerm = isHavePeriodTerm;
    }

    public int getPperiodterm() {
        return pperiodterm;
    }

    public void setPperiodterm(int pperiodterm) {
        this.pperiodterm = pperiodterm;
    }

    public String getPperiodtermunit() {
        return pperiodtermunit;
    }

    public void setPperiodtermunit(String pperiodtermunit) {
        this.pperiodtermunit = pperiodtermunit;
    }

    public List<Long> getSupervisorIdList() {
        return supervisorIdList;
    }

    public void setSupervisorIdList(List<Long> supervisorIdList) {
        this.supervisorIdList = supervisorIdList;
    }
}
