/*
 * Immutable, serializable carrier of the ids of the reason type and reason given when onboarding
 * ends, plus the free text.
 */
package kd.tsc.tso.common.dto;

import java.io.Serializable;

/**
 * The reason type, reason and free text given when onboarding is ended.
 */
public class InductionEndResVo implements Serializable {

    /**
     * Fixed version, so serialized instances stay compatible while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * All three fields are final and set only by the constructor, so a value never changes after
     * it is built.
     */
    private final long endIdcReasonTypeId;
    private final long endIdcReasonId;
    private final String endIdcReason;

    public InductionEndResVo(long endIdcReasonTypeId, long endIdcReasonId, String endIdcReason) {
        this.endIdcReasonTypeId = endIdcReasonTypeId;
        this.endIdcReasonId = endIdcReasonId;
        this.endIdcReason = endIdcReason;
    }

    public long getEndIdcReasonTypeId() {
        return endIdcReasonTypeId;
    }

    public long getEndIdcReasonId() {
        return endIdcReasonId;
    }

    public String getEndIdcReason() {
        return endIdcReason;
    }
}
