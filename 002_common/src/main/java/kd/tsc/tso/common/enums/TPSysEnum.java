package kd.tsc.tso.common.enums;

/**
 * Values of an offer's {@code tpsys} field: the system an offer comes from; KD is this platform itself.
 */
public enum TPSysEnum {

    KD("KD");

    private final String code;

    TPSysEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
