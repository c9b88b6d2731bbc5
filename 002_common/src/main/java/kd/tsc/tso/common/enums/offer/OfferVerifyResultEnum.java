package kd.tsc.tso.common.enums.offer;

/**
 * How many offers passed the checks before an operation: none, some or all.
 */
public enum OfferVerifyResultEnum {

    ALL_FAIL(0),
    PART_PASS(1),
    ALL_PASS(2);

    private final Integer code;

    OfferVerifyResultEnum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }

    /** The result of that code, or null. */
    public static OfferVerifyResultEnum getEnumByCode(Integer code) {
        for (OfferVerifyResultEnum value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
