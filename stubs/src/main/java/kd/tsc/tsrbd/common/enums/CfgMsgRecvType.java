package kd.tsc.tsrbd.common.enums;

/**
 * Replacement of the sibling application's enum (not to be had here): receiver types of configured
 * messages, by the id of their preset base data (the contact person's is "1011").
 */
public enum CfgMsgRecvType {

    CANDIDATE("1010");

    private final String baseDataId;

    CfgMsgRecvType(String baseDataId) {
        this.baseDataId = baseDataId;
    }

    public String getBaseDataId() {
        return baseDataId;
    }
}
