/*
 * Holds the prompts and result messages for abandoning offers and offer application bills, each
 * loaded per call from tsc-tso-common by key with the Chinese literal as fallback. Two methods
 * carry a %s slot: hasUnFinishedChangeLetterBillError fills it itself with String.format, while
 * confirmAbandonMultiOffer returns it unfilled.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

public class OfferAbandonMultiLangConstants {
    public static String noPermError() {
        return ResManager.loadKDString("您没有“Offer管理”的“废弃”操作的功能权限。", "OfferAbandonMultiLangConstants_0", "tsc-tso-common", new Object[0]);
    }

    /**
     * The %s stands for the number of selected offers and is not filled here, so callers must
     * format it. For example, String.format(text, 3) yields 废弃选中的3个Offer.
     */
    public static String confirmAbandonMultiOffer() {
        return ResManager.loadKDString("是否已和候选人商讨并达成一致沟通结果，废弃选中的%s个Offer后将无法恢复，确定要废弃吗？", "OfferAbandonMultiLangConstants_3", "tsc-tso-common", new Object[0]);
    }
    public static String abandonChangeBillConfirmBox() {
        return ResManager.loadKDString("废弃选中的1个Offer Letter有效期变更申请单后将无法恢复，确定要废弃吗？", "OfferAbandonMultiLangConstants_16", "tsc-tso-common", new Object[0]);
    }
    public static String abandonBillConfirmBox() {
        return ResManager.loadKDString("废弃选中的1个Offer申请单后将无法恢复，确定要废弃吗？", "OfferAbandonMultiLangConstants_17", "tsc-tso-common", new Object[0]);
    }
    public static String confirmAbandonSingleOffer() {
        return ResManager.loadKDString("是否已和候选人商讨并达成一致沟通结果，废弃Offer后将无法恢复，确定要废弃吗？", "OfferAbandonMultiLangConstants_4", "tsc-tso-common", new Object[0]);
    }
    public static String noAbandonReasonError() {
        return ResManager.loadKDString("请按要求填写“废弃Offer原因”。", "OfferAbandonMultiLangConstants_5", "tsc-tso-common", new Object[0]);
    }

    public static String noAbandonOthReasonError() {
        return ResManager.loadKDString("请按要求填写“其他原因”。", "OfferAbandonMultiLangConstants_6", "tsc-tso-common", new Object[0]);
    }

    public static String abandonSuccess() {
        return ResManager.loadKDString("废弃成功。", "OfferAbandonMultiLangConstants_7", "tsc-tso-common", new Object[0]);
    }

    public static String abandonFail() {
        return ResManager.loadKDString("废弃失败。", "OfferAbandonMultiLangConstants_8", "tsc-tso-common", new Object[0]);
    }

    public static String offerStatusError() {
        return ResManager.loadKDString("请选择Offer申请通过但未申请入职，或Offer单据待重新提交的数据进行操作。", "OfferAbandonMultiLangConstants_13", "tsc-tso-common", new Object[0]);
    }

    /**
     * String.format runs after translation, so every translated text must keep a %s for the bill
     * number. A second %s would throw MissingFormatArgumentException, and a null billNo is
     * rendered as the word null.
     */
    public static String hasUnFinishedChangeLetterBillError(String billNo) {
        return String.format(ResManager.loadKDString("当前Offer存在未完结的Offer Letter有效期变更申请单%s，不能废弃Offer。", "OfferAbandonMultiLangConstants_15", "tsc-tso-common", new Object[0]),billNo);
    }
}
