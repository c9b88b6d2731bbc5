package kd.tsc.tso.common.util;

/**
 * Per-field enable settings of the onboarding page, stored like those of the offer page.
 */
public class InductionFieldEditSwitch extends OfferFieldEditSwitch {

    /** Settings with no field switched yet. */
    public static InductionFieldEditSwitch init() {
        return new InductionFieldEditSwitch();
    }
}
