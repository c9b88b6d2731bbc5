package kd.tsc.tsrbd.common.enums;

/**
 * Replacement of the sibling application's enum (not to be had here): the values of {@code tpsys},
 * the system an application file or offer comes from (the same codes as TPSysEnum of the offer application).
 */
public enum ThirdPartSystemEnum {

    KD("KD"),
    MK("MK");

    private final String tpSys;

    ThirdPartSystemEnum(String tpSys) {
        this.tpSys = tpSys;
    }

    public String getTpSys() {
        return tpSys;
    }
}
