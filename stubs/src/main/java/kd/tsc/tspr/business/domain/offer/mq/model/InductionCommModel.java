package kd.tsc.tspr.business.domain.offer.mq.model;

/**
 * Replacement of the sibling application's onboarding message (not to be had here): its type and body.
 */
public class InductionCommModel {

    private String messageType;

    private LaunchInductionInfo launchInductionInfo;

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public LaunchInductionInfo getLaunchInductionInfo() {
        return launchInductionInfo;
    }

    public void setLaunchInductionInfo(LaunchInductionInfo launchInductionInfo) {
        this.launchInductionInfo = launchInductionInfo;
    }

    /** The kinds of onboarding message. */
    public enum MessageType {

        LAUNCH_INDUCTION("launchinduction");

        private final String code;

        MessageType(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
