package kd.bos.entity.param;

/**
 * Host platform stand-in: which application's parameters, of which organisation, are read.
 */
public class AppParam {

    private Long orgId;
    private String appId;

    public AppParam() {
    }

    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
