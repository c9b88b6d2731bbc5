/*
 * Supplies the localized messages for withdrawing a submitted offer from approval. These cover a
 * missing permission, an offer that has not been submitted, and the success and failure results.
 * Each method loads its text from tsc-tso-common on every call.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

public class OfferUnSubmitMultiLangConstants {
    public static String noPermError() {
        return ResManager.loadKDString("您没有“Offer申请单”的“撤销”操作的功能权限。", "OfferUnSubmitMultiLangConstants_0","tsc-tso-common");
    }
    public static String offerIsNotSubmit() {
        return ResManager.loadKDString("只能对已提交的Offer进行撤销审批。", "OfferUnSubmitMultiLangConstants_1","tsc-tso-common");
    }
    public static String unSubmitSuccess() {
        return ResManager.loadKDString("撤销审批成功。", "OfferUnSubmitMultiLangConstants_2","tsc-tso-common");
    }
    public static String unSubmitFail() {
        return ResManager.loadKDString("撤销审批失败。", "OfferUnSubmitMultiLangConstants_3","tsc-tso-common");
    }

}
