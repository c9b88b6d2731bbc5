package kd.tsc.tsrbs.common.enums;

/**
 * Replacement of the sibling application's enum: the values of an {@code isdelete} flag.
 */
public enum DeleteEnum {

    NO_DELETE("0"),
    DELETE("1");

    private final String code;

    DeleteEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
