/*
 * Supplies the localized messages for deleting Offers, Offer application bills and Offer Letter
 * validity change bills: confirmation prompts, permission and status errors, and success or
 * failure notices. Each static method passes a Chinese default text, a key and the resource
 * project "tsc-tso-common" to ResManager.loadKDString and returns the result without formatting
 * it. The caller fills any placeholder. confirmDeleteOffer has a %s for String.format and the
 * selected count. noPermError has a {0}, which needs a MessageFormat-style argument. The caller
 * must use the formatter that matches the placeholder.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

public class OfferDeleteMultiLangConstants {

    //删除确认
    public static String confirmDeleteOffer(){
        //删除选中的%s个offer后将无法恢复，确定要删除吗？
        return ResManager.loadKDString("删除选中的%s个Offer后将无法恢复，确定要删除吗？","OfferDeleteMultiLangConstants_0","tsc-tso-common");
    }

    //用户没有【删除】操作的功能权限
    public static String noPermError(){
        //您没有“{0}”的“删除”操作的功能权限。
        return ResManager.loadKDString("您没有“{0}”的“删除”操作的功能权限。","OfferDeleteMultiLangConstants_1","tsc-tso-common");
    }

    //只能对Offer状态为待申请且Offer审批状态为已废弃/暂存/空的Offer进行删除。
    public static String statusWrongError(){
        // The key suffix, not the method name, picks the stored translation. Keep each key unique
        // in the project, and leave keys unchanged when renaming methods.
        return ResManager.loadKDString("只能对Offer状态为待申请且Offer审批状态为已废弃/暂存/空的Offer进行删除。","OfferDeleteMultiLangConstants_2","tsc-tso-common");
    }
    //删除成功
    public static String deleteSuccess(){
        return ResManager.loadKDString("删除成功。","OfferDeleteMultiLangConstants_3","tsc-tso-common");
    }
    //删除失败
    public static String deleteFail(){
        return ResManager.loadKDString("删除失败。","OfferDeleteMultiLangConstants_4","tsc-tso-common");
    }

    //只能对暂存的Offer申请单进行删除
    public static String billStatusError(){
        return ResManager.loadKDString("只能对Offer申请状态为暂存的Offer申请单进行删除。","OfferDeleteMultiLangConstants_6","tsc-tso-common");
    }

    //Offer申请单已被删除，请退出并刷新
    public static String dataHasDelete(){
        return ResManager.loadKDString("Offer申请单已被删除，请退出并刷新。","OfferDeleteMultiLangConstants_7","tsc-tso-common");
    }

    //无【Offer Letter有效期变更申请单】的【删除】权限，请联系管理员
    public static String noLetterChangeBillPermError(){
        return ResManager.loadKDString("无“Offer Letter有效期变更申请单”的“删除”权限，请联系管理员。","OfferDeleteMultiLangConstants_8","tsc-tso-common");
    }

    //只能对Offer Letter有效期变更审批状态为暂存的Offer Letter有效期变更申请单进行删除
    public static String letterChangeBillStatusError(){
        return ResManager.loadKDString("只能对Offer Letter有效期变更审批状态为暂存的Offer Letter有效期变更申请单进行删除。","OfferDeleteMultiLangConstants_9","tsc-tso-common");
    }
    //Offer Letter有效期变更申请单已被删除，请退出并刷新
    public static String noLetterChangeBill(){
        return ResManager.loadKDString("Offer Letter有效期变更申请单已被删除，请退出并刷新。","OfferDeleteMultiLangConstants_10","tsc-tso-common");
    }

    //删除选择的1个Offer申请单后将无法恢复，确定要删除吗？
    public static String deleteConfirmBox(){
        // The count "1" is written into this text, unlike the %s in confirmDeleteOffer, so this
        // prompt fits only a single-bill deletion.
        return ResManager.loadKDString("删除选择的1个Offer申请单后将无法恢复，确定要删除吗？","OfferDeleteMultiLangConstants_13","tsc-tso-common");
    }

    //删除选择的1个Offer Letter有效期变更申请单后将无法恢复，确定要删除吗？
    public static String deleteLetterChangeBillConfirmBox(){
        // Key suffixes such as _11 here and _13 above do not follow method order. Only the pairing
        // of each key with its own text matters.
        return ResManager.loadKDString("删除选择的1个Offer Letter有效期变更申请单后将无法恢复，确定要删除吗？","OfferDeleteMultiLangConstants_11","tsc-tso-common");
    }

    //删除成功，可到Offer管理列表-待申请中对该Offer再次编辑/提交
    public static String deleteSuccessMokaOfferBill(){
        return ResManager.loadKDString("删除成功，您可以到Offer管理列表-待申请中对该Offer进行再次编辑/提交。","OfferDeleteMultiLangConstants_12","tsc-tso-common");
    }




}
