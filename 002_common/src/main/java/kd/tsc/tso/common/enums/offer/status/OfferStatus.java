package kd.tsc.tso.common.enums.offer.status;

import kd.bos.dataentity.resource.ResManager;

/**
 * Status of an offer (application). The code is the id of the status record.
 */
public enum OfferStatus implements IOfferStatus {

    PRE_APPLY(1010010L, "待申请"),
    APPLY_PASS(1010020L, "申请通过"),
    ALR_DISCARD(1010040L, "已废弃"),
    APPLY_TERM(1010050L, "申请终止");

    private final Long code;
    private final String text;

    OfferStatus(Long code, String text) {
        this.code = code;
        this.text = text;
    }

    public Long getCode() {
        return code;
    }

    @Override
    public String getName() {
        return ResManager.loadKDString(text, "OfferStatus_" + ordinal(), "tsc-tso-common");
    }
}
