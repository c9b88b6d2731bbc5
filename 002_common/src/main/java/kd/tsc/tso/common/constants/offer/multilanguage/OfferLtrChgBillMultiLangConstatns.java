/*
 * Holds the localized messages for Offer Letter validity change bills: status and process errors,
 * a missing view permission, a prompt when approval is no longer required, a not-null notice and a
 * busy-bill notice. Each method returns the text that ResManager.loadKDString loads by key from
 * PROJECT, without formatting.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

public class OfferLtrChgBillMultiLangConstatns {

    /**
     * Keys in this class begin with OfferLetterChangeBillMultiLangConstatns, not the class name.
     * Lookups depend on the key text, so keep it exactly as written.
     */
    private static final String PROJECT = "tsc-tso-common";

    //只能对审批状态是暂存或待重新提交的Offer Letter有效期变更申请单进行{0}。
    public static String statusErrorForBill(){
        // The {0} is left for the caller to fill with the refused action. This lets
        // statusErrorForBill and appFileNotInProcessError serve more than one operation.
        return ResManager.loadKDString("只能对审批状态是暂存或待重新提交的Offer Letter有效期变更申请单进行{0}。","OfferLetterChangeBillMultiLangConstatns_0",PROJECT);
    }

    //只能对流程中的候选人进行Offer Letter有效期变更申请单{0}。
    public static String appFileNotInProcessError(){
        return ResManager.loadKDString("只能对流程中的候选人进行Offer Letter有效期变更申请单{0}。","OfferLetterChangeBillMultiLangConstatns_1",PROJECT);
    }

   //用户没有【Offer Letter有效期变更申请单】的【查询】操作的功能权限，
    public static String notBillViewPerm(){
        return ResManager.loadKDString("无“Offer Letter有效期变更申请单”的“查询”权限，请联系管理员。","OfferLetterChangeBillMultiLangConstatns_2",PROJECT);
    }

    //只能对Offer Letter有效期变更审批状态为已提交的Offer Letter进行撤销审批。
    public static String offerIsNotSubmit(){
        return ResManager.loadKDString("只能对Offer Letter有效期变更审批状态为已提交的Offer Letter进行撤销审批。","OfferLetterChangeBillMultiLangConstatns_3",PROJECT);
    }
    //Offer Letter有效期变更审批配置已改为无需审批，确定要继续提交审批吗？
    public static String letterNoAudit(){
        return ResManager.loadKDString("Offer Letter有效期变更审批配置已改为无需审批，确定要继续提交审批吗？","OfferLetterChangeBillMultiLangConstatns_4",PROJECT);
    }

    //不能为空
    public static String notNull(){
        return ResManager.loadKDString("不能为空。","OfferLetterChangeBillMultiLangConstatns_5",PROJECT);
    }

    // 单据正在流转中,请稍后再试
    public static String notInProcessError(){
        return ResManager.loadKDString("单据正在流转中,请稍后再试","OfferLetterChangeBillMultiLangConstatns_7",PROJECT);
    }
}
