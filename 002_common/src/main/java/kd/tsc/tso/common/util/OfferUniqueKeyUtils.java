package kd.tsc.tso.common.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Builds the primary index ({@code pindexes}) of an offer: the keys that identify it.
 */
public class OfferUniqueKeyUtils {

    /** Which keys make up the index. */
    public enum Strategy {
        /** A new offer: the candidate's application file and the position applied for. */
        INIT
    }

    public static String getPrimaryIndex(DynamicObject offer, Strategy strategy) {
        switch (strategy) {
            case INIT:
            default:
                return offer.getLong("appfile.id") + "_" + offer.getLong("recruposi.id");
        }
    }
}
