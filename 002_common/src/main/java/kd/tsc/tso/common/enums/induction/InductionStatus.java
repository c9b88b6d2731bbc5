package kd.tsc.tso.common.enums.induction;

import kd.bos.dataentity.resource.ResManager;
import kd.tsc.tso.common.enums.offer.status.IOfferStatus;

/**
 * Onboarding status of an offer or onboarding record (field {@code inductionstatus}).
 */
public enum InductionStatus implements IOfferStatus {

    DEFAULT("0", "未发起"),
    PRE_INDUCTION("1", "待入职"),
    INDUCTION_PROCESS("2", "发起成功"),
    INDUCTION_END("3", "入职终止"),
    INDUCTION_EXCEPTION("4", "发起异常"),
    ALR_INDUCTION("5", "已入职");

    private final String code;
    private final String text;

    InductionStatus(String code, String text) {
        this.code = code;
        this.text = text;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String getName() {
        return ResManager.loadKDString(text, "InductionStatus_" + ordinal(), "tsc-tso-common");
    }

    /** The status of that code; a record without a code has the default status. */
    public static InductionStatus getInductionStatus(String code) {
        if (code == null || code.isEmpty()) {
            return DEFAULT;
        }
        for (InductionStatus value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
