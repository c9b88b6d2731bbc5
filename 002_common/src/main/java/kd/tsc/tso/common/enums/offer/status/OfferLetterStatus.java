package kd.tsc.tso.common.enums.offer.status;

import kd.bos.dataentity.resource.ResManager;

/**
 * Status of an offer letter (sending). The code is the id of the status record.
 */
public enum OfferLetterStatus implements IOfferStatus {

    NULL(0L, "无"),
    PRE_GENERATE(1020010L, "待生成"),
    PRE_SEND(1020020L, "待发送"),
    ALR_SEND(1020030L, "已发送"),
    NOSEND_OUTTIME(1020040L, "逾期未发送"),
    ALR_DISCARD(1020050L, "已废弃");

    private final Long code;
    private final String text;

    OfferLetterStatus(Long code, String text) {
        this.code = code;
        this.text = text;
    }

    public Long getCode() {
        return code;
    }

    @Override
    public String getName() {
        return ResManager.loadKDString(text, "OfferLetterStatus_" + ordinal(), "tsc-tso-common");
    }
}
