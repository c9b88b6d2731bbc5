/*
 * Provides the message for an offer that already exists, read from the tsc-tso-common project
 * named once in SYSTEM_TYPE.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

public class OfferCreateMutiLangConstants {

    private final static String SYSTEM_TYPE = "tsc-tso-common";

    public static String offerExist() {
        return ResManager.loadKDString("offer已经存在，无需重复创建",
                "OfferCreateMutiLangConstants_0", SYSTEM_TYPE, new Object[0]);
    }

}
