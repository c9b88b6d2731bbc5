package kd.bos.workflow.api;

/**
 * Host platform stand-in: the state of a business object's workflow process.
 */
public class BizProcessStatus {

    private final String processStatus;

    public BizProcessStatus(String processStatus) {
        this.processStatus = processStatus;
    }

    public String getProcessStatus() {
        return processStatus;
    }
}
