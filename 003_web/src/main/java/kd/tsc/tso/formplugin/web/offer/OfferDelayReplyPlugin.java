/*
 * Drives the dialog that moves an offer letter's latest reply date. On open, it reads the first
 * offer id passed in "pass_offers" and shows that letter's current latest reply date. It limits
 * the new date to a window whose start is one day after the later of that date and now, and whose
 * end is now plus the configured number of days. A help tip describes the same window. When the
 * Donothing operation runs, expired letters get an extra data-status check, and then an optional
 * second validator named by a custom parameter runs. A successful "save" asks for confirmation. On
 * Yes, the dialog returns the new date and the trimmed description to its parent and closes.
 */
package kd.tsc.tso.formplugin.web.offer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.Tips;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.DateEdit;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.moka.offer.validator.OfferSecondValidatorFactory;
import kd.tsc.tso.business.domain.moka.offer.validator.SecondValidatorInterface;
import kd.tsc.tso.business.domain.offer.bo.oprecord.OfferLetterDelayReplyBO;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.delayreply.helper.OfferDelayReplyHelper;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDelayedReplyMultiLangConstants;
import kd.tsc.tsrbd.common.utils.DateUtils;

/**
 * offer 延迟回复
 */
public class OfferDelayReplyPlugin extends AbstractOfferDynamicFramePlugin {

    /**
     * Key of the confirm button whose clicks are registered below.
     */
    private static final String BTN_OK = "btn_ok";

    /**
     * Singleton helper used for the letter reply-status and data-status checks.
     */
    private OfferDelayReplyHelper delayReplyHelper = OfferDelayReplyHelper.getInstance();

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        DateEdit newDateEdit = this.getControl("newlastreplytime");
        //prompt info
        Tips tips = new Tips();
        // The configured day count is read here for the tip and again when the maximum date is
        // set, so the text and the limit use the same value.
        int lastReplyTimeConfig = OfferParamConfigService.getInstance().getLastReplyTimeConfig();
        // MessageFormat puts the configured number in {0}. With 7 configured, the tip ends "+7天".
        // Large values get locale grouping, so 1000 would print as "1,000".
        tips.setContent(new LocaleString(MessageFormat.format("原最晚回复Offer Letter日期或系统当前日期的最大值 < 新最晚回复Offer Letter日期 <= 系统当前日期+{0}天", lastReplyTimeConfig)));
        tips.setType("text");
        newDateEdit.addTips(tips);
    }

    /**
     * after create new data, set offer letter inner info
     *
     * @param eventObject create new data event
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);

        // get passed verify offer id list
        List<Long> offerIdList = getPassedVerifyOfferIdList();
        // Without a passed offer, no original date and no date bounds are set.
        if (offerIdList.isEmpty()) {
            return;
        }

        // query offer letter data
        DynamicObject offerInfo = OfferServiceHelper.getInstance().queryOfferInfoById("offerletter", offerIdList.get(0));
        // The letter is read from the offer loaded with only its "offerletter" field.
        DynamicObject letter = offerInfo.getDynamicObject("offerletter");

        // original last reply time
        Date lastReplyTime = letter.getDate("lastreplytime");
        // Shows the original latest reply date in its own field, next to the new one.
        this.getModel().setValue("lastreplytime", lastReplyTime);

        // later of original last reply time and now
        Date nowDateTime = DateUtils.nowDateTime();
        // Takes the later of the original date and now. An original date already in the past is
        // replaced by the current time.
        if (nowDateTime.after(lastReplyTime)) {
            lastReplyTime = nowDateTime;
        }
        // new last reply time min date
        lastReplyTime = org.apache.commons.lang3.time.DateUtils.addDays(lastReplyTime, 1);

        // Worked example: with 7 configured days and an original date earlier than now, the window
        // runs from now plus 1 day to now plus 7 days. addDays keeps the time of day.
        DateEdit newDateEdit = this.getControl("newlastreplytime");
        // new last reply time min date
        newDateEdit.setMinDate(lastReplyTime);
        // new last reply time max date
        newDateEdit.setMaxDate(org.apache.commons.lang3.time.DateUtils.addDays(nowDateTime, OfferParamConfigService.getInstance().getLastReplyTimeConfig()));

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The base class runs first. The checks below apply only when the source operation is a
        // Donothing.
        super.beforeDoOperation(args);
        // 点击ok事件
        if (args.getSource() instanceof Donothing) {

            // get passed verify offer id list
            List<Long> offerIdList = getPassedVerifyOfferIdList();
            // With no passed offer the operation continues without any of these checks.
            if (offerIdList.isEmpty()) {
                return;
            }

            // Only the first passed offer is checked.
            DynamicObject offerInfo = OfferServiceHelper.getInstance().queryOne(offerIdList.get(0));
            // The extra data-status check runs only for letters whose reply status is already out
            // of time. A failure cancels the operation and shows an error.
            if (delayReplyHelper.verifyLetterReplyStatusEqualsAlrOutTime(offerInfo)) {
                // 过期状态的数据
                if (!delayReplyHelper.verifyLetterDataStatus(offerInfo)) {
                    // 不满足状态条件
                    args.setCancel(true);
                    this.getView().showErrorNotification(OfferDelayedReplyMultiLangConstants.dataStatusError());
                    return;
                }
            }

            // 二次校验(offer/入职单据--延迟回复校验)
            FormShowParameter formShowParameter = this.getView().getFormShowParameter();
            // Names the second validator through a custom parameter set by the caller.
            Object secondValidatorClass = formShowParameter.getCustomParam("secondValidatorClass");
            // Appending "" turns the parameter into a string, so a missing parameter is passed to
            // the factory as "null". When the factory returns nothing, this step is skipped.
            SecondValidatorInterface secondValidatorInterface = OfferSecondValidatorFactory.getSecondValidatorInterface(secondValidatorClass + "");
            if (secondValidatorInterface != null) {
                // The validator gets this view, the same args object and the operate key "save".
                secondValidatorInterface.doValidator(this.getView(), args, "save");
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Only a completed "save" leads to the confirmation. Its callback id "tso_delayedreply" is
        // matched in confirmCallBack.
        if(HRStringUtils.equals(afterDoOperationEventArgs.getOperateKey(),"save")){
            this.getView().showConfirm(OfferDelayedReplyMultiLangConstants.confirmDelayedReplyOfferLetter(), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("tso_delayedreply", this));
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Only a Yes on this specific confirmation returns data. Cancel leaves the dialog open
        // with its values.
        if (HRStringUtils.equals("tso_delayedreply", messageBoxClosedEvent.getCallBackId()) && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            OfferLetterDelayReplyBO delayReplyBo = getDelayReplyBo();
            // The parent receives the business object before the dialog closes.
            this.getView().returnDataToParent(delayReplyBo);
            this.getView().close();
        }
    }


    /**
     * Builds the result from the current data entity: the new latest reply date, and the
     * description read from "delayreplaydesc" with surrounding blanks trimmed.
     */
    private OfferLetterDelayReplyBO getDelayReplyBo() {
        OfferLetterDelayReplyBO offerLetterDelayReplyBO = new OfferLetterDelayReplyBO();
        DynamicObject dataEntity = getModel().getDataEntity(true);
        // 获取最晚回复日期
        offerLetterDelayReplyBO.setLastReplyTime(dataEntity.getDate("newlastreplytime"));
        // 获取延迟回复说明
        offerLetterDelayReplyBO.setDelaySendDesc(dataEntity.getString("delayreplaydesc").trim());
        return offerLetterDelayReplyBO;
    }

    /**
     * 获取前置校验通过的数据
     */
    public List<Long> getPassedVerifyOfferIdList() {
        // "pass_offers" holds a JSON list of offer ids. A missing or empty string gives an empty
        // list, which the callers treat as no offer.
        String offerIdStr = (String)this.getCustomParam("pass_offers");
        if (HRStringUtils.isEmpty(offerIdStr)) {
            return new ArrayList<>();
        }
        return SerializationUtils.fromJsonStringToList(offerIdStr, Long.class);
    }

}
