/*
 * Supplies the localized messages for sending an offer notice. These include rejection reasons (no
 * send permission, candidate not in process, letter not awaiting sending, more than one candidate,
 * last reply date already passed), success and failure notices, an attachment-generation error and
 * a title prefix. Each method returns one ResManager lookup with a fixed key in tsc-tso-common and
 * keeps no state.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * Offer发送相关多语言文本
 **/
public class OfferSendMultiLangConstants {

    public static String noPermError() {
        return ResManager.loadKDString("无“Offer管理”的“发送”权限，请联系管理员。", "OfferSendMultiLangConstants_0", "tsc-tso-common");
    }

    public static String appFileNotInProcessError() {
        return ResManager.loadKDString("只能对流程中的候选人进行Offer发送通知。", "OfferSendMultiLangConstants_1", "tsc-tso-common");
    }

    public static String statusNotPreSendError() {
        return ResManager.loadKDString("只能对Offer Letter状态为待发送的Offer进行发送通知。", "OfferSendMultiLangConstants_2", "tsc-tso-common");
    }

    public static String onlyCanSendOneOfferError() {
        // Sending is limited to one candidate at a time.
        return ResManager.loadKDString("只能给一位候选人发送Offer。", "OfferSendMultiLangConstants_3", "tsc-tso-common");
    }

    public static String sendOfferSuccess() {
        return ResManager.loadKDString("发送成功。", "OfferSendMultiLangConstants_4", "tsc-tso-common");
    }

    public static String sendOfferFail() {
        return ResManager.loadKDString("发送失败。", "OfferSendMultiLangConstants_5", "tsc-tso-common");
    }

    public static String adviceCapture() {
        // Ends with a hyphen, so it reads as a prefix to further text rather than a full message.
        return ResManager.loadKDString("Offer通知-", "OfferSendMultiLangConstants_6", "tsc-tso-common");
    }

    public static String delayReplyError() {
        // A letter can be sent only when its last reply date is later than the current date.
        return ResManager.loadKDString("只能对最晚回复Offer Letter日期大于当前日期的Offer Letter进行发送。", "OfferSendMultiLangConstants_8", "tsc-tso-common");
    }

    public static String generateAttachmentError(){
        return ResManager.loadKDString("生成附件失败。", "OfferSendMultiLangConstants_9", "tsc-tso-common");
    }

}
