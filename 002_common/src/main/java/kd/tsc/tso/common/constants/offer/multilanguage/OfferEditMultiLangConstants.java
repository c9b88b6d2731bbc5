/*
 * Provides the localized errors shown when an Offer edit is refused: missing edit permission, a
 * candidate outside the process, a wrong Offer or approval status, an unfinished approval bill, or
 * incomplete Offer information. Each method loads its text by key from the PROJECT resource
 * project. Only hasProcessBillError formats the text itself. For billNo "B-1", its %s becomes B-1.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * Offer 编辑使用到的多语言
 */
public class OfferEditMultiLangConstants {

    /**
     * This resource project is shared by every key in this class. Changing it moves every lookup
     * here to another project.
     */
    private static final String PROJECT = "tsc-tso-common";

    //用户没有【Offer管理】的【编辑】操作的功能权限，
    public static String noPermError(){
        return ResManager.loadKDString("您没有“Offer管理”的“编辑”操作的功能权限。","OfferEditMultiLangConstants_0",PROJECT);
    }

    //只能对流程中的候选人进行Offer编辑
    public static String appFileNotInProcessError(){
        return ResManager.loadKDString("只能对流程中的候选人进行Offer编辑。","OfferEditMultiLangConstants_1",PROJECT);
    }

    //当前Offer状态为不是待申请
    public static String offerStatusIsNotPreApplyError(){
        return ResManager.loadKDString("只能对待申请的Offer进行编辑。","OfferEditMultiLangConstants_2",PROJECT);
    }

    //当前Offer状态为不是暂存且不是待重新提交
    public static String statusErrorForBill(){
        return ResManager.loadKDString("只能对审批状态是暂存或待重新提交的Offer进行编辑。","OfferEditMultiLangConstants_3",PROJECT);
    }

    //当前Offer存在 未完结的审批单 并且不是 暂存或待重新提交的Offer申请单
    public static String hasProcessBillError(String billNo){
        // A null billNo shows as "null".
        return String.format(ResManager.loadKDString("当前Offer存在未完结的审批单%s，请先处理该审批单据。","OfferEditMultiLangConstants_4",PROJECT),billNo);
    }

    // 请先完善待申请Offer的信息后再提交。
    public static String noApplyOfferBeforeSubmitError(){
        return ResManager.loadKDString("请先完善待申请Offer的信息后再提交。","OfferEditMultiLangConstants_6",PROJECT);
    }
}
