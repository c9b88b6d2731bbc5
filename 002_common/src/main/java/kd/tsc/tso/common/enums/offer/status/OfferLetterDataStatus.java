package kd.tsc.tso.common.enums.offer.status;

import kd.bos.dataentity.resource.ResManager;

/**
 * Data status of an offer letter (whether it is in effect). The code is the id of the status record.
 */
public enum OfferLetterDataStatus implements IOfferStatus {

    DEFAULT(1030010L, "待生效"),
    TAKE_EFFECT(1030020L, "已生效"),
    INVALID(1030030L, "已失效");

    private final Long code;
    private final String text;

    OfferLetterDataStatus(Long code, String text) {
        this.code = code;
        this.text = text;
    }

    public Long getCode() {
        return code;
    }

    @Override
    public String getName() {
        return ResManager.loadKDString(text, "OfferLetterDataStatus_" + ordinal(), "tsc-tso-common");
    }
}
