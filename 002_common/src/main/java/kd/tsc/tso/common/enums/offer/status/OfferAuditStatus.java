package kd.tsc.tso.common.enums.offer.status;

import kd.bos.dataentity.resource.ResManager;

/**
 * Approval status of an offer bill or letter change bill (field {@code billstatus}).
 */
public enum OfferAuditStatus implements IOfferStatus {

    TEMPORARY("A", "暂存"),
    SUBMITTED("B", "已提交"),
    WAIT_RESUBMIT("C", "待重新提交"),
    ALR_ABANDON("D", "已废弃");

    private final String code;
    private final String text;

    OfferAuditStatus(String code, String text) {
        this.code = code;
        this.text = text;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String getName() {
        return ResManager.loadKDString(text, "OfferAuditStatus_" + ordinal(), "tsc-tso-common");
    }

    /** The status of that code, or null (an offer without an approval bill has no code). */
    public static OfferAuditStatus getStatusByCode(String code) {
        for (OfferAuditStatus value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
