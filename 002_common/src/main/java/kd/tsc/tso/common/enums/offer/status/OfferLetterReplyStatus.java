package kd.tsc.tso.common.enums.offer.status;

import kd.bos.dataentity.resource.ResManager;

/**
 * Reply status of an offer letter. The code is the id of the status record.
 */
public enum OfferLetterReplyStatus implements IOfferStatus {

    PRE_REPLY(1040010L, "待回复"),
    ALR_REFUSE(1040020L, "已拒绝"),
    ALR_ACCEPT(1040030L, "已接受"),
    ALR_OUTTIME(1040040L, "逾期未回复");

    private final Long code;
    private final String text;

    OfferLetterReplyStatus(Long code, String text) {
        this.code = code;
        this.text = text;
    }

    public Long getCode() {
        return code;
    }

    @Override
    public String getName() {
        return ResManager.loadKDString(text, "OfferLetterReplyStatus_" + ordinal(), "tsc-tso-common");
    }
}
