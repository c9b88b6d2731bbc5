/*
 * Supplies the localized messages for saving an offer. These include the rejection reasons
 * (candidate not in process, offer not pending application, bill not in a savable approval status,
 * disabled template, existing valid offer or onboarding document, administrative organization not
 * filled) and the success and failure notices. Each method does a single ResManager lookup with a
 * fixed key in tsc-tso-common. No method takes arguments or keeps state.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

public class OfferSaveMultiLangConstants {

    public static String appFileNotInProcessError(){
        return ResManager.loadKDString("只能对流程中的候选人进行Offer保存。","OfferSaveMultiLangConstants_5","tsc-tso-common");
    }

    public static String statusWrongError(){
        return ResManager.loadKDString("只能对Offer状态为待申请的Offer进行保存。","OfferSaveMultiLangConstants_1","tsc-tso-common");
    }

    public static String saveOfferSuccess(){
        return ResManager.loadKDString("保存成功。","OfferSaveMultiLangConstants_2","tsc-tso-common");
    }

    public static String saveOfferFail(){
        return ResManager.loadKDString("保存失败。","OfferSaveMultiLangConstants_3","tsc-tso-common");
    }

    public static String statusErrorForBill(){
        // Only bills in the temporarily saved or awaiting-resubmission approval status may be
        // saved.
        return ResManager.loadKDString("只有审批状态为暂存和待重新提交时才可以保存Offer。","OfferSaveMultiLangConstants_7","tsc-tso-common");
    }

    public static String offerLetterTemplateIsDisenableError(){
        return ResManager.loadKDString("引用的Offer模板已被禁用，请重新选择。","OfferSaveMultiLangConstants_8","tsc-tso-common");
    }

    public static String saveOfferSuccessFromCopy(){
        // Longer success message that points the user to the pending-application tab of the offer
        // list, where the unsubmitted offer can be edited or submitted later.
        return ResManager.loadKDString("保存成功，由于您还未提交Offer，可以到Offer管理列表-待申请中对该Offer进行再次编辑/提交。","OfferSaveMultiLangConstants_9","tsc-tso-common");
    }

    public static String existEffectOfferError(){
        return ResManager.loadKDString("候选人已存在有效的Offer或入职协同单据。","OfferSaveMultiLangConstants_10","tsc-tso-common");
    }

    public static String valiedateAdminOrgError(){
        return ResManager.loadKDString("请按要求填写\"行政组织\"。","OfferSaveMultiLangConstants_11","tsc-tso-common");
    }


}
