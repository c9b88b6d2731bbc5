package kd.tsc.tspr.business.domain.offer.mq.model;

/**
 * Replacement of the sibling application's message body that launches onboarding (not to be had
 * here): the application file and the offer data of the new employee.
 */
public class LaunchInductionInfo {

    private long appfileId;

    private InductionOfferDataBo inductionOfferDataBo;

    public long getAppfileId() {
        return appfileId;
    }

    public void setAppfileId(long appfileId) {
        this.appfileId = appfileId;
    }

    public InductionOfferDataBo getInductionOfferDataBo() {
        return inductionOfferDataBo;
    }

    public void setInductionOfferDataBo(InductionOfferDataBo inductionOfferDataBo) {
        this.inductionOfferDataBo = inductionOfferDataBo;
    }
}
