/*
 * Supplies the localized user-facing texts of the offer and offer-letter flows. Each static method
 * asks the platform's resource manager for a string under a fixed key in one resource project,
 * passing Chinese text as the fallback. Only the project name is shared, and nothing is cached, so
 * each call looks the text up again for the current language. Several texts carry a {0}
 * placeholder that the caller must fill after loading.
 */
package kd.tsc.tso.common.constants.offer.multilanguage;

import kd.bos.dataentity.resource.ResManager;

/**
 * @desc offerLetter用到的常量
 */
@SuppressWarnings("all")
public final class OfferMultilingualConstants {

    /**
     * Resource project that scopes every key below; renaming it moves all lookups to another
     * project at once.
     */
    private static final String SYSTEM_TYPE = "tsc-tso-common";

    /**
     * Keys are matched by exact string, so the numeric suffixes only need to stay unique within
     * the project, not follow method order.
     */
    public static String createOfferError(){
        return ResManager.loadKDString("Offer 创建失败", "OfferMultilingualConstants_0", SYSTEM_TYPE);
    }

    public static String getOfferNameSuffix(){
        return ResManager.loadKDString("的Offer", "OfferMultilingualConstants_1", SYSTEM_TYPE);
    }

    /**
     * Key _43 sits apart from its neighbours; renumbering it to look tidy would detach it from its
     * existing translations.
     */
    public static String getOfferLetterNameSuffix(){
        return ResManager.loadKDString("的Offer Letter", "OfferMultilingualConstants_43", SYSTEM_TYPE);
    }

    public static String getSharesUnit(){
        return ResManager.loadKDString("股", "OfferMultilingualConstants_2", SYSTEM_TYPE);
    }

    public static String  getVerifyCodeError(){
        return ResManager.loadKDString("获取验证码失败！", "OfferMultilingualConstants_3", SYSTEM_TYPE);
    }

    public static String  verifyCodeNoValid() {
        return ResManager.loadKDString("图形验证码不正确！", "OfferMultilingualConstants_4", SYSTEM_TYPE);
    }

    public static String  smsCodeNotNull(){
        return ResManager.loadKDString("短信验证码不能为空！", "OfferMultilingualConstants_5", SYSTEM_TYPE);
    }

    public static String  verifyCodeNotNull(){
        return ResManager.loadKDString("图形验证码不能为空！", "OfferMultilingualConstants_6", SYSTEM_TYPE);
    }



    /**
     * {0} receives the generated code; the text states a five-minute validity as fixed wording, so
     * a different expiry in the sending logic would need this text changed as well.
     */
    public static String sendSmsVerifyCode(){
        return ResManager.loadKDString("您登录Offer Letter的验证码为：{0}，5分钟内有效，请勿泄露。", "OfferMultilingualConstants_7", SYSTEM_TYPE);
    }



    public static String  offerLetterIdNotNull(){
        return ResManager.loadKDString("OfferLetterId不能为空", "OfferMultilingualConstants_12", SYSTEM_TYPE);
    }
    public static String  rejectError(){
        return ResManager.loadKDString("拒绝Offer Letter失败", "OfferMultilingualConstants_13", SYSTEM_TYPE);
    }
    /**
     * Same lookup as the others, written on one line.
     */
    public static String rejectConfirm() {return ResManager.loadKDString("您确定拒绝Offer Letter吗？", "OfferMultilingualConstants_14", SYSTEM_TYPE);}

    /**
     * Three limit messages differ only in the scope they name: this one counts wrong phone numbers
     * or codes per day, the next counts logins per hour, and smsToMaxLimit blocks sending for a
     * day.
     */
    public static String loginToMaxLimitForDay(){
        return ResManager.loadKDString("您累计输入手机号或验证码错误次数已达上限，请24小时后再试", "OfferMultilingualConstants_15", SYSTEM_TYPE);
    }

    public static String loginToMaxLimitForHour(){
        return ResManager.loadKDString("您的登录过于频繁，请1小时后再试", "OfferMultilingualConstants_16", SYSTEM_TYPE);
    }

    public static String smsCodeInValid(){
        return ResManager.loadKDString("短信验证码失效", "OfferMultilingualConstants_17", SYSTEM_TYPE);
    }

    public static String smsCodeError(){
        return ResManager.loadKDString("短信验证码错误", "OfferMultilingualConstants_18", SYSTEM_TYPE);
    }

    public static String offerStatusChange(){
        return ResManager.loadKDString("Offer回复状态已经发生变更，勿重复操作", "OfferMultilingualConstants_20", SYSTEM_TYPE);
    }

    /**
     * {0} is the party whose offer letter was rejected; acceptOfferSuccess takes the same
     * argument.
     */
    public static String  rejectOfferSuccess(){
        return ResManager.loadKDString("很遗憾，您已拒绝{0}的Offer Letter。", "OfferMultilingualConstants_21", SYSTEM_TYPE);
    }

    public static String  acceptOfferSuccess(){
        return ResManager.loadKDString("您已成功接受{0}的Offer Letter。", "OfferMultilingualConstants_22", SYSTEM_TYPE);
    }

    public static String  acceptOfferError(){
        return ResManager.loadKDString("接受Offer Letter失败", "OfferMultilingualConstants_23", SYSTEM_TYPE);
    }

    public static String  editOfferNoAuth(){
        return ResManager.loadKDString("Offer Letter已经被抢走了", "OfferMultilingualConstants_24", SYSTEM_TYPE);
    }

    public static String phoneNoEmpty(){
        return ResManager.loadKDString("请输入手机号码！", "OfferMultilingualConstants_27", SYSTEM_TYPE);
    }

    public static String phoneNoValid(){
        return ResManager.loadKDString("手机号无效！", "OfferMultilingualConstants_28", SYSTEM_TYPE);
    }

    public static String phoneDisaccord(){
        return ResManager.loadKDString("您使用的登录手机号与简历中提供的手机号不一致，请确认。", "OfferMultilingualConstants_30", SYSTEM_TYPE);
    }

    public static String smsToMaxLimit(){
        return ResManager.loadKDString("您的登录过于频繁，请24小时后再试", "OfferMultilingualConstants_31", SYSTEM_TYPE);
    }

    public static String offerIsDelete(){
        return ResManager.loadKDString("Offer已不存在！", "OfferMultilingualConstants_32", SYSTEM_TYPE);
    }

    /**
     * Unlike loginToMaxLimitForDay, this text mentions only wrong codes, for flows without a phone
     * check.
     */
    public static String codeLoginToMaxLimitForDay(){
        return ResManager.loadKDString("您累计输入验证码错误次数已达上限，请24小时后再试", "OfferMultilingualConstants_33", SYSTEM_TYPE);
    }

    public static String loginCodeError(){
        return ResManager.loadKDString("固定密码错误", "OfferMultilingualConstants_34", SYSTEM_TYPE);
    }

    public static String offerDiscard(){
        return ResManager.loadKDString("您的Offer已失效，请与招聘HR联系。", "OfferMultilingualConstants_35", SYSTEM_TYPE);
    }

    /**
     * {0} names whoever holds the record open on the PC side.
     */
    public static String offerIsEditing(){
        return ResManager.loadKDString("{0} 正在PC端编辑该记录，请稍后再试或联系系统管理员", "OfferMultilingualConstants_36", SYSTEM_TYPE);
    }

    public static String sendSmsSuccess(){
        return ResManager.loadKDString("发送验证码成功", "OfferMultilingualConstants_37", SYSTEM_TYPE);
    }
    public static String hasNoAppFilePerm() {
        return ResManager.loadKDString("您没有“候选人”的“查看应聘档案详情”操作的功能权限。", "OfferMultilingualConstants_38", SYSTEM_TYPE);
    }
    public static String getPreviewText() {
        return ResManager.loadKDString("预览", "OfferMultilingualConstants_39", SYSTEM_TYPE);
    }

    /**
     * Uses a key with a different prefix from the rest, so its translation is kept under that key
     * in the same project.
     */
    public static String getChangeLetterNameSuffix() {
        return ResManager.loadKDString("的Offer Letter有效期变更申请单", "ChangeLetterBillEdit_0", SYSTEM_TYPE);
    }


    /**
     * Tip for the percentage option: a monthly salary of 20000 at 80% gives a probation salary of
     * 16000.
     */
    public static String getRadiofieldTip() {
        return ResManager.loadKDString("月度薪酬百分比：试用期月薪=月度薪酬 * 百分比", "OfferMultilingualConstants_44", SYSTEM_TYPE);
    }

    /**
     * Tip for the fixed option: probation base 8000 plus allowance 1000 plus performance 1000
     * gives 10000.
     */
    public static String getFixedPayTip() {
        return ResManager.loadKDString("固定金额：试用期月薪 = 试用期基本工资 + 试用期岗位津贴 + 试用期绩效工资", "OfferMultilingualConstants_45", SYSTEM_TYPE);
    }

    /**
     * {0} is the object the permission is missing for, unlike hasNoAppFilePerm, which names it in
     * the fixed text.
     */
    public static String hasNoAppFileDetailPerm() {
        return ResManager.loadKDString("您没有{0}的“查看应聘档案详情”操作的功能权限。", "OfferMultilingualConstants_46", SYSTEM_TYPE);
    }

    /**
     * {0} is the number of selected offers, so a plural-neutral wording is needed in translations.
     */
    public static String replaceConfirm() {
        return ResManager.loadKDString("是否已和候选人商讨并达成一致沟通结果，拒绝选中的{0}个Offer后将无法恢复，确定要拒绝吗？", "OfferMultilingualConstants_47", SYSTEM_TYPE);
    }

    /**
     * Asks for confirmation rather than refusing, because the letter has expired but induction may
     * still be started.
     */
    public static String startInductionError() {
        return ResManager.loadKDString("Offer Letter已失效不能办理入职，确定要发起入职吗？", "OfferMultilingualConstants_48", SYSTEM_TYPE);
    }
}
