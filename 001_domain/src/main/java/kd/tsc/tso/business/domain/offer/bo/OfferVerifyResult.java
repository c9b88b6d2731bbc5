package kd.tsc.tso.business.domain.offer.bo;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;

/**
 * The result of the checks before an operation on offers: which passed, why the others failed,
 * and whether none, some or all passed.
 */
public class OfferVerifyResult {

    private Integer resultType;
    private List<Long> passIds = new ArrayList<>();
    private List<VerifyOfferFailedInfo> failInfos = new ArrayList<>();

    public Integer getResultType() {
        return resultType;
    }

    public void setResultType(Integer resultType) {
        this.resultType = resultType;
    }

    /** None passed gives ALL_FAIL, all passed ALL_PASS, else PART_PASS. */
    public void setResultType(int passCount, int totalCount) {
        OfferVerifyResultEnum type = passCount == 0 ? OfferVerifyResultEnum.ALL_FAIL
                : passCount == totalCount ? OfferVerifyResultEnum.ALL_PASS : OfferVerifyResultEnum.PART_PASS;
        this.resultType = type.getCode();
    }

    public List<Long> getPassIds() {
        return passIds;
    }

    public void setPassIds(List<Long> passIds) {
        this.passIds = passIds;
    }

    public List<VerifyOfferFailedInfo> getFailInfos() {
        return failInfos;
    }

    public void setFailInfos(List<VerifyOfferFailedInfo> failInfos) {
        this.failInfos = failInfos;
    }

    /** Records that the offer failed a check, under the offer's number. */
    public void recordFailInfoForBase(DynamicObject offer, OfferErrorEnum error, String message) {
        failInfos.add(new VerifyOfferFailedInfo(offer.getString("number"), error.getCode(), message));
    }
}
