/*
 * Supplies the localized messages used when an offer is submitted or sent for approval. Each
 * method calls ResManager.loadKDString with a Chinese default text, a unique resource key and the
 * tsc-tso-common project, so the text is looked up for the current language on every call. Nothing
 * is cached, and the methods share no state.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import com.google.common.base.Joiner;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;

public class OfferSubmitMultiLangConstants {
    public static String noPermError() {
        return ResManager.loadKDString("您没有“Offer管理”的“提交”操作的功能权限。", "OfferSubmitMultiLangConstants_0","tsc-tso-common");
    }
    public static String OfferDataNotExistError(){
        return ResManager.loadKDString("Offer数据不存在，请退出页面，重新创建Offer。", "OfferSubmitMultiLangConstants_13","tsc-tso-common");
    }

    public static String appFileNotInProcessError() {
        return ResManager.loadKDString("只能对流程中的候选人进行Offer提交。", "OfferSubmitMultiLangConstants_1","tsc-tso-common");
    }

    public static String offerStatusIsNotPreApplyError() {
        return ResManager.loadKDString("只能对Offer状态为待申请的Offer进行提交。", "OfferSubmitMultiLangConstants_2","tsc-tso-common");
    }

    public static String submitSuccess() {
        return ResManager.loadKDString("提交成功。", "OfferSubmitMultiLangConstants_3","tsc-tso-common");
    }
    public static String submitFail() {
        return ResManager.loadKDString("提交失败。", "OfferSubmitMultiLangConstants_4","tsc-tso-common");
    }

    public static String statusFailForBill() {
        return ResManager.loadKDString("只能对审批状态为暂存或待重新提交的Offer进行提交审批。", "OfferSubmitMultiLangConstants_7","tsc-tso-common");
    }

    public static String templateFieldsHasNullInOffer(List<String> fields) {
        // Joins the field names with the Chinese enumeration comma and drops null entries, so
        // ["a", null, "b"] becomes "a、b". An empty list gives an empty string, and a null list
        // makes Guava's Joiner throw a NullPointerException.
        String fieldStr = Joiner.on('、').skipNulls().join(fields);
        // The localized text is loaded first, and then String.format fills its single %s with the
        // joined field names.
        return String.format(ResManager.loadKDString("Offer Letter模板中包含%s信息，请在Offer表单中录入，否则发送给候选人的Offer Letter中不会显示相应的信息。", "OfferSubmitMultiLangConstants_8","tsc-tso-common"), fieldStr);
    }

    public static String confirmCallBackTip(){
        return ResManager.loadKDString("Offer审批配置已改为无需审批,确定要继续提交审批吗？","OfferSubmitMultiLangConstants_9","tsc-tso-common");
    }

    public static String noApproveTip(){
        return ResManager.loadKDString("Offer审批配置已改为无需审批, 请重新提交","OfferSubmitMultiLangConstants_10","tsc-tso-common");
    }
    public static String checkOfferStatus(){
        return ResManager.loadKDString("Offer状态/Offer审批状态已经发生变更，请返回列表刷新页面。","OfferSubmitMultiLangConstants_11","tsc-tso-common");
    }
    public static String noSubmitPermError() {
        // The {0} placeholder is returned unfilled, so the caller must substitute the name of the
        // function before showing the message.
        return ResManager.loadKDString("您没有“{0}”的“提交”操作的功能权限。", "OfferSubmitMultiLangConstants_12","tsc-tso-common");
    }
    public static String templateIsEmpty(){
        return ResManager.loadKDString("审批内容包含Offer Letter，请选择Offer Letter模板后再提交。", "OfferSubmitMultiLangConstants_14","tsc-tso-common");
    }


}
