/*
 * Supplies the messages for postponing the sending of offer letters. Each is resolved per call
 * from tsc-tso-common by key, with the Chinese text as fallback.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

public class OfferDelaySendMultiLanConstants {
    /**
     * The keys use the prefix OfferDelaySendMultiLangConstants_ rather than the class name. Lookup
     * depends only on that string, so renaming the class leaves the translations attached.
     */
    public static String noPermError() {
        return ResManager.loadKDString("您没有“Offer管理”的“延期发送”操作的功能权限。", "OfferDelaySendMultiLangConstants_0", "tsc-tso-common", new Object[0]);
    }

    public static String appFileNotInProcessError() {
        return ResManager.loadKDString("只能对流程中的候选人进行Offer延期发送。", "OfferDelaySendMultiLangConstants_1", "tsc-tso-common", new Object[0]);
    }

    public static String statusIsWrongError() {
        return ResManager.loadKDString("只能对Offer Letter状态为待发送/逾期未发送的Offer进行延期发送。", "OfferDelaySendMultiLangConstants_3", "tsc-tso-common", new Object[0]);
    }

    public static String delaySendFail() {
        return ResManager.loadKDString("延期发送失败。", "OfferDelaySendMultiLangConstants_4", "tsc-tso-common", new Object[0]);
    }

    public static String delaySendSuccess() {
        return ResManager.loadKDString("延期发送成功。", "OfferDelaySendMultiLangConstants_5", "tsc-tso-common", new Object[0]);
    }
    public static String noDelaySendReasonError() {
        return ResManager.loadKDString("请按要求填写“延期发送原因”。", "OfferDelaySendMultiLangConstants_6", "tsc-tso-common", new Object[0]);
    }

    /**
     * Has no placeholder: the message states the rule that all selected offers must share one
     * latest send date, but does not show the conflicting dates.
     */
    public static String notSameLastSendTimeError() {
        return ResManager.loadKDString("只能对最晚发送Offer Letter日期相同的Offer延期发送。", "OfferDelaySendMultiLangConstants_7", "tsc-tso-common", new Object[0]);
    }
}
