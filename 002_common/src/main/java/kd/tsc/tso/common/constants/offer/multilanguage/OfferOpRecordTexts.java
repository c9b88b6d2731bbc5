/*
 * Builds the one-sentence operation-record texts logged for an offer, its application bill, its
 * offer letter and the letter's validity-change bill. Each method loads a Chinese template through
 * ResManager under its own resource key in the tsc-tso-common project. It then fills the
 * template's %s slots with String.format, placing the actor, the position applied for, the
 * candidate and any operation word, reason or date in the order the template expects. The methods
 * share no state besides the project name, so they can be called in any order.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * Offer操作记录
 **/
public class OfferOpRecordTexts {

    /**
     * Resource project used by every lookup here; each OfferOpRecordTexts_N key is resolved within
     * it.
     */
    private static final String PROJECT = "tsc-tso-common";

    /**
     * Fills actor, position and candidate in that order, e.g. ("HR1", "Developer", "C1") gives
     * "HR1为应聘Developer的候选人C1新增Offer。".
     */
    public static String newOffer(String opName, String appFilePositionName, String bizAppCandidateName, String operate) {
        // Arguments are positional, so a translation of any key must keep the same number and
        // order of %s slots. Too few arguments throws MissingFormatArgumentException, and a null
        // argument prints as "null".
        return String.format(ResManager.loadKDString("%s为应聘%s的候选人%s新增Offer。", "OfferOpRecordTexts_0", PROJECT), opName, appFilePositionName, bizAppCandidateName);
    }

    /**
     * The edit verb is fixed in the template, so only actor, position and candidate fill slots.
     */
    public static String editOffer(String opName, String operate, String appFilePositionName, String bizAppCandidateName) {
        return String.format(ResManager.loadKDString("%s编辑了应聘%s的候选人%s的Offer。", "OfferOpRecordTexts_1", PROJECT), opName, appFilePositionName, bizAppCandidateName);
    }

    /**
     * The operate word fills the slot between the actor and "了", so one template serves whatever
     * submit wording is passed in.
     */
    public static String submitOffer(String opName, String operate, String appFilePositionName, String bizAppCandidateName) {
        return String.format(ResManager.loadKDString("%s%s了应聘%s的候选人%s的Offer。", "OfferOpRecordTexts_2", PROJECT), opName, operate, appFilePositionName, bizAppCandidateName);
    }

    /**
     * Same Chinese template as submitOffer but under key _16, so the two records can be translated
     * differently.
     */
    public static String deleteOffer(String opName, String operate, String appFilePositionName, String bizAppCandidateName) {
        return String.format(ResManager.loadKDString("%s%s了应聘%s的候选人%s的Offer。", "OfferOpRecordTexts_16", PROJECT), opName, operate, appFilePositionName, bizAppCandidateName);
    }

    /**
     * Five slots; comment is the abandon reason and is printed after "废弃原因：".
     */
    public static String abandonOffer(String opName, String operate, String appFilePositionName, String bizAppCandidateName, String comment) {
        return String.format(ResManager.loadKDString("%s%s了应聘%s的候选人%s的Offer，废弃原因：%s。", "OfferOpRecordTexts_17", PROJECT), opName, operate, appFilePositionName, bizAppCandidateName, comment);
    }


    /**
     * Record for creating the offer application bill; three slots with the verb fixed in the text.
     */
    public static String newOfferBill(String opName, String appFilePositionName, String bizAppCandidateName) {
        return String.format(ResManager.loadKDString("%s为应聘%s的候选人%s创建了Offer申请单。", "OfferOpRecordTexts_3", PROJECT), opName, appFilePositionName, bizAppCandidateName);
    }

    public static String editOfferBill(String opName, String operate, String appFilePositionName, String bizAppCandidateName) {
        return String.format(ResManager.loadKDString("%s编辑了应聘%s的候选人%s的Offer申请单。", "OfferOpRecordTexts_4", PROJECT), opName, appFilePositionName, bizAppCandidateName);
    }

    /**
     * keyWords goes in as one string after "关键字段：", so any joining of several field names happens
     * before this call.
     */
    public static String editOfferBillWithKeyWords(String opName, String operate, String appFilePositionName, String bizAppCandidateName, String keyWords) {
        return String.format(ResManager.loadKDString("%s编辑了应聘%s的候选人%s的Offer申请单，并修改了关键字段：%s。", "OfferOpRecordTexts_5", PROJECT), opName, appFilePositionName, bizAppCandidateName, keyWords);
    }

    /**
     * Shares its template with unSubmitOfferBill; the keys _6 and _7 keep their translations
     * separate.
     */
    public static String submitOfferBill(String opName, String operate, String appFilePositionName, String bizAppCandidateName) {
        return String.format(ResManager.loadKDString("%s%s了应聘%s的候选人%s的Offer申请单。", "OfferOpRecordTexts_6", PROJECT), opName, operate, appFilePositionName, bizAppCandidateName);
    }

    public static String unSubmitOfferBill(String opName, String operate, String appFilePositionName, String bizAppCandidateName) {
        return String.format(ResManager.loadKDString("%s%s了应聘%s的候选人%s的Offer申请单。", "OfferOpRecordTexts_7", PROJECT), opName, operate, appFilePositionName, bizAppCandidateName);
    }

    public static String abandonOfferBill(String opName, String operate, String appFilePositionName, String bizAppCandidateName, String comment) {
        return String.format(ResManager.loadKDString("%s%s了应聘%s的候选人%s的Offer申请单，废弃原因：%s。", "OfferOpRecordTexts_19", PROJECT), opName, operate, appFilePositionName, bizAppCandidateName, comment);
    }


    /**
     * Approval records carry the approve or reject wording in the template, so they take no
     * operate argument.
     */
    public static String agreeApproval(String opName, String appFilePositionName, String bizAppCandidateName) {
        return String.format(ResManager.loadKDString("%s同意了应聘%s的候选人%s的Offer审批。", "OfferOpRecordTexts_8", PROJECT), opName, appFilePositionName, bizAppCandidateName);
    }

    /**
     * The wording records both the rejection and the termination of the approval in one sentence.
     */
    public static String disagreeApproval(String opName, String appFilePositionName, String bizAppCandidateName) {
        return String.format(ResManager.loadKDString("%s不同意并终止了应聘%s的候选人%s的Offer审批。", "OfferOpRecordTexts_9", PROJECT), opName, appFilePositionName, bizAppCandidateName);
    }


    public static String newOfferLetter(String opName, String appFilePositionName, String bizAppCandidateName) {
        return String.format(ResManager.loadKDString("%s为应聘%s的候选人%s创建了Offer Letter。", "OfferOpRecordTexts_20", PROJECT), opName, appFilePositionName, bizAppCandidateName);
    }

    /**
     * Here operate follows the candidate name, e.g. ("HR1", "Developer", "C1", X) gives
     * "HR1向应聘Developer的候选人C1X了Offer Letter。".
     */
    public static String sendOfferLetter(String opName, String appFilePositionName, String bizAppCandidateName, String operate) {
        return String.format(ResManager.loadKDString("%s向应聘%s的候选人%s%s了Offer Letter。", "OfferOpRecordTexts_10", PROJECT), opName, appFilePositionName, bizAppCandidateName, operate);
    }

    /**
     * Six slots: operate follows "Offer Letter", then the latest send date and the delay reason.
     * The date arrives as a ready-made string and is not formatted here.
     */
    public static String delaySendOffer(String opName, String appFilePositionName, String bizAppCandidateName, String operate, String lastSendTime, String comment) {
        return String.format(ResManager.loadKDString("%s为应聘%s的候选人%s设置了Offer Letter%s。最晚发送日期：%s，延期发送原因：%s。", "OfferOpRecordTexts_11", PROJECT), opName, appFilePositionName, bizAppCandidateName, operate, lastSendTime, comment);
    }

    public static String abandonOfferLetter(String opName, String operate, String appFilePositionName, String bizAppCandidateName, String comment) {
        return String.format(ResManager.loadKDString("%s%s了应聘%s的候选人%s的Offer Letter，废弃原因：%s。", "OfferOpRecordTexts_13", PROJECT), opName, operate, appFilePositionName, bizAppCandidateName, comment);
    }

    /**
     * The candidate is the subject, so there is no actor slot; operate supplies the verb after the
     * candidate name.
     */
    public static String acceptOffer(String appFilePositionName, String bizAppCandidateName, String operate) {
        return String.format(ResManager.loadKDString("应聘%s的候选人%s%s了Offer Letter。", "OfferOpRecordTexts_14", PROJECT), appFilePositionName, bizAppCandidateName, operate);
    }

    /**
     * reason is printed after "拒绝原因：".
     */
    public static String refuseOffer(String appFilePositionName, String bizAppCandidateName, String operate, String reason) {
        return String.format(ResManager.loadKDString("应聘%s的候选人%s%s了Offer Letter，拒绝原因：%s。", "OfferOpRecordTexts_15", PROJECT), appFilePositionName, bizAppCandidateName, operate, reason);
    }


    /**
     * The methods from here to disagreeApprovalOfferLetterBill mirror the offer bill records, but
     * for the offer letter validity-change bill.
     */
    public static String newOfferLetterBill(String opName, String appFilePositionName, String bizAppCandidateName) {
        return String.format(ResManager.loadKDString("%s为应聘%s的候选人%s创建了Offer Letter有效期变更申请单。", "OfferOpRecordTexts_22", PROJECT), opName, appFilePositionName, bizAppCandidateName);
    }

    public static String editOfferLetterBill(String opName, String operate, String appFilePositionName, String bizAppCandidateName) {
        return String.format(ResManager.loadKDString("%s编辑了应聘%s的候选人%s的Offer Letter有效期变更申请单。", "OfferOpRecordTexts_23", PROJECT), opName, appFilePositionName, bizAppCandidateName);
    }

    public static String submitOfferLetterBill(String opName, String operate, String appFilePositionName, String bizAppCandidateName) {
        return String.format(ResManager.loadKDString("%s%s了应聘%s的候选人%s的Offer Letter有效期变更申请单。", "OfferOpRecordTexts_24", PROJECT), opName, operate, appFilePositionName, bizAppCandidateName);
    }

    /**
     * Same Chinese template as submitOfferLetterBill, under its own key _25.
     */
    public static String unSubmitOfferLetterBill(String opName, String operate, String appFilePositionName, String bizAppCandidateName) {
        return String.format(ResManager.loadKDString("%s%s了应聘%s的候选人%s的Offer Letter有效期变更申请单。", "OfferOpRecordTexts_25", PROJECT), opName, operate, appFilePositionName, bizAppCandidateName);
    }

    public static String abandonOfferLetterBill(String opName, String operate, String appFilePositionName, String bizAppCandidateName, String comment) {
        return String.format(ResManager.loadKDString("%s%s了应聘%s的候选人%s的Offer Letter有效期变更申请单，废弃原因：%s。", "OfferOpRecordTexts_29", PROJECT), opName, operate, appFilePositionName, bizAppCandidateName, comment);
    }

    public static String agreeApprovalOfferLetterBill(String opName, String appFilePositionName, String bizAppCandidateName) {
        return String.format(ResManager.loadKDString("%s同意了应聘%s的候选人%s的Offer Letter有效期变更审批。", "OfferOpRecordTexts_26", PROJECT), opName, appFilePositionName, bizAppCandidateName);
    }

    public static String disagreeApprovalOfferLetterBill(String opName, String appFilePositionName, String bizAppCandidateName) {
        return String.format(ResManager.loadKDString("%s不同意并终止了应聘%s的候选人%s的Offer Letter有效期变更审批。", "OfferOpRecordTexts_27", PROJECT), opName, appFilePositionName, bizAppCandidateName);
    }


    /**
     * validTime and comment are inserted as given, after "有效期：" and "变更有效期原因：".
     */
    public static String changValidTime(String opName, String appFilePositionName, String bizAppCandidateName, String validTime, String comment) {
        return String.format(ResManager.loadKDString("%s变更了应聘%s的候选人%s的Offer Letter有效期。Offer Letter有效期：%s，变更有效期原因：%s。", "OfferOpRecordTexts_12", PROJECT), opName, appFilePositionName, bizAppCandidateName, validTime, comment);
    }

    /**
     * Argument order differs from parameter order: lastReplyDate is passed before comment to match
     * the template. For example, validTime V, comment C and lastReplyDate R give "…有效期：V，最晚回复Offer
     * Letter日期：R，变更有效期原因：C。".
     */
    public static String changValidTimeAndLastReplyDate(String opName, String appFilePositionName, String bizAppCandidateName, String validTime, String comment, String lastReplyDate) {
        return String.format(ResManager.loadKDString("%s变更了应聘%s的候选人%s的Offer Letter有效期和最晚回复Offer Letter日期。Offer Letter有效期：%s，最晚回复Offer Letter日期：%s，变更有效期原因：%s。", "OfferOpRecordTexts_21", PROJECT), opName, appFilePositionName, bizAppCandidateName, validTime, lastReplyDate, comment);
    }

}
