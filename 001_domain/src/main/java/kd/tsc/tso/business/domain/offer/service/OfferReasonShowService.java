package kd.tsc.tso.business.domain.offer.service;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.common.util.OfferUtils;

/**
 * Which reason fields of an offer (abandoned, refused by the candidate, left after onboarding) have a value to show.
 */
public class OfferReasonShowService {

    private static final String ABANDON_REASON = "offerabandondesc";
    private static final String REJECT_REASON = "rejectreason";
    private static final String BREAKUP_REASON = "breakupreasontext";

    /** (reason fields to show, reason fields to hide), in the order the offer passes through them. */
    public static Pair<List<String>, List<String>> getShowReason(DynamicObject offer) {
        return getShowReason(offer, false);
    }

    /**
     * (reason fields to show, reason fields to hide). With latestFirst the shown fields start with the newest reason:
     * the one the letter names in lastreasonsign, then the later stages before the earlier ones.
     */
    public static Pair<List<String>, List<String>> getShowReason(DynamicObject offer, boolean latestFirst) {
        List<String> show = new ArrayList<>(3);
        List<String> hide = new ArrayList<>(3);
        DynamicObject letter = OfferUtils.checkHasProperty(offer, "offerletter") ? offer.getDynamicObject("offerletter") : null;
        part(ABANDON_REASON, hasText(offer, ABANDON_REASON), show, hide);
        part(REJECT_REASON, letter != null && !HRObjectUtils.isEmpty(letter.get(REJECT_REASON)), show, hide);
        part(BREAKUP_REASON, hasText(offer, BREAKUP_REASON), show, hide);
        if (latestFirst) {
            List<String> ordered = new ArrayList<>(show.size());
            String latest = letter == null ? null : letter.getString("lastreasonsign");
            if (HRStringUtils.isNotEmpty(latest) && show.contains(latest)) {
                ordered.add(latest);
            }
            for (int i = show.size() - 1; i >= 0; i--) {
                if (!ordered.contains(show.get(i))) {
                    ordered.add(show.get(i));
                }
            }
            show = ordered;
        }
        return Pair.of(show, hide);
    }

    private static boolean hasText(DynamicObject offer, String field) {
        return OfferUtils.checkHasProperty(offer, field) && HRStringUtils.isNotEmpty(offer.getString(field));
    }

    private static void part(String field, boolean shown, List<String> show, List<String> hide) {
        (shown ? show : hide).add(field);
    }
}
