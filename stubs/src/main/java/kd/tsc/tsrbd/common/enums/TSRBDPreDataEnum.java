package kd.tsc.tsrbd.common.enums;

/**
 * Replacement of the sibling application's enum (not to be had here): ids of preset recruiting base data.
 */
public enum TSRBDPreDataEnum {

    /** Recruitment type (hbss_recrutyp): social recruitment. */
    RECRUTYP_SOCIALRECRUITMENT(1020L);

    private final long id;

    TSRBDPreDataEnum(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
