/*
 * Runs a dialog that records one reply (result, actual reply date, reject reason, other-reason
 * text) for a batch of offers whose ids arrive as a JSON list in the "pass_offers" custom
 * parameter. On creation the reply date is bounded below by the first offer's letter send time,
 * and changing the reply result switches whether a reject reason is required. Before save, a "2"
 * result with no reason is cancelled, and an optional second validator named by the
 * "secondValidatorClass" parameter then runs. After a successful save the fields are packed into a
 * reply object and returned to the parent, with a confirmation first when the result is "2".
 */
package kd.tsc.tso.formplugin.web.offer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.moka.offer.validator.OfferSecondValidatorFactory;
import kd.tsc.tso.business.domain.moka.offer.validator.SecondValidatorInterface;
import kd.tsc.tso.business.domain.offer.bo.oprecord.OfferLetterReplaceReplyBO;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;

/**
 * Description:
 * 批量替换回复
 */
public class OfferReplaceReplyPlugin extends AbstractOfferDynamicFramePlugin implements BeforeF7SelectListener {

    /**
     * Keys of the form's fields, used both for model values and for looking up their controls.
     */
    private static final String REPLY_RESULT = "replyresult";
    private static final String REJECT_REASON = "rejectreason";
    private static final String OTHER_REASON_DESC = "otherreasondesc";
    private static final String REAL_REPLY_DATE = "realreplydate";

    /**
     * Form id given to the reject-reason lookup in beforeF7Select.
     */
    private static final String BOS_LIST_F7 = "bos_listf7";
    /**
     * Button key registered for click listening in registerListener.
     */
    private static final String BTN_OK = "btn_ok";

    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        // With no ids passed there is no offer to read a send time from, so the date field keeps
        // no minimum.
        List<Long> offerIdList = getOfferIdList();
        if(offerIdList.isEmpty()){
            return;
        }

        // 设置回复日期最小日期为OfferLetter发送日期
        DynamicObject offerInfo = OfferServiceHelper.getInstance().queryOfferInfoById("offerletter", offerIdList.get(0));
        // Only the first id is queried, so for a batch the earliest allowed reply date follows
        // that one offer's letter send time.
        DynamicObject letter = offerInfo.getDynamicObject("offerletter");
        Date sendDate = letter.getDate("sendtime");
        // A missing send time leaves the date field without a lower bound.
        if(!HRObjectUtils.isEmpty(sendDate)){
            DateEdit realReplyDate = this.getControl(REAL_REPLY_DATE);
            realReplyDate.setMinDate(sendDate);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        // Only changes to the reply result matter; the must-input flag follows the current value,
        // so switching away from "2" clears the requirement again.
        if (HRStringUtils.equals(REPLY_RESULT,name)) {
            // 回复结果为拒绝，拒绝原因为必填项，拒绝原因描述不限制
            String replyResult = (String) this.getElementValue(REPLY_RESULT);
            BasedataEdit rejectReason = this.getView().getControl(REJECT_REASON);
            if(HRStringUtils.equals("2",replyResult)){
                rejectReason.setMustInput(true);
            }else {
                rejectReason.setMustInput(false);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // A failed save returns nothing and leaves the dialog open.
        if(!args.getOperationResult().isSuccess()){
            return;
        }

        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        List<Long> offerIdList = getOfferIdList();
        if(offerIdList.isEmpty()){
            return;
        }
        if(HRStringUtils.equals("save",operateKey)){
            // An empty result returns nothing and keeps the dialog open.
            String replyResult = getModel().getDataEntity(true).getString(REPLY_RESULT);
            if(HRStringUtils.isEmpty(replyResult)){
                return;
            }

            // 若回复结果为拒绝，回复后要弹出二次确认框
            // 否则直接回传选择的数据至父页面
            if(HRStringUtils.equals("2",replyResult)){
                // The number of selected offers fills the confirmation text, e.g. three ids put 3
                // into the message; the callback id must match the one tested in confirmCallBack.
                String message = MessageFormat.format(OfferMultilingualConstants.replaceConfirm(), offerIdList.size());
                this.getView().showConfirm(message, MessageBoxOptions.OKCancel,
                        new ConfirmCallBackListener("tso_somk_replacereply", this));
            }else {
                // Results other than "2" skip the confirmation and hand the reply straight back.
                OfferLetterReplaceReplyBO replaceReplyBO = getReplaceReplyBo();
                this.getView().returnDataToParent(replaceReplyBO);
                this.getView().close();
            }
        }
    }

    /**
     * Builds the object passed to the parent from the four form fields; the reject reason is the
     * whole lookup object and may be null when the result is not "2".
     */
    private OfferLetterReplaceReplyBO getReplaceReplyBo() {
        OfferLetterReplaceReplyBO replaceReplyBO = new OfferLetterReplaceReplyBO();
        DynamicObject dataEntity = getModel().getDataEntity(true);
        replaceReplyBO.setReplyResult(dataEntity.getString(REPLY_RESULT));
        replaceReplyBO.setRealReplyDate(dataEntity.getDate(REAL_REPLY_DATE));
        replaceReplyBO.setRejectReason(dataEntity.getDynamicObject(REJECT_REASON));
        replaceReplyBO.setOtherReasonDesc(dataEntity.getString(OTHER_REASON_DESC));
        return replaceReplyBO;
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // 确认后，将回复结果回传至父页面
        if(HRStringUtils.equals("tso_somk_replacereply", messageBoxClosedEvent.getCallBackId())){
            // Any answer other than Yes leaves the dialog open so the reply can be changed.
            if(MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())){
                OfferLetterReplaceReplyBO replaceReplyBO = getReplaceReplyBo();
                this.getView().returnDataToParent(replaceReplyBO);
                this.getView().close();
            }
        }
    }

    /**
     * 获取前端传递的offerIdList
     */
    private List<Long> getOfferIdList() {
        // The parameter holds a JSON array of ids; when it is empty or absent a new empty list
        // comes back instead of null, so callers can test isEmpty.
        String offerIdStr=(String)this.getCustomParam("pass_offers");

        if (HRStringUtils.isEmpty(offerIdStr)) {
            return new ArrayList<>();
        }
        return SerializationUtils.fromJsonStringToList(offerIdStr, Long.class);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Listening on the reject-reason lookup is what makes beforeF7Select run for it.
        BasedataEdit rejectReason = this.getView().getControl(REJECT_REASON);
        rejectReason.addBeforeF7SelectListener(this);
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object rejectReason = this.getModel().getValue(REJECT_REASON);
        // String.valueOf turns a null result into the text "null", so only an exact "2" reaches
        // the reason check.
        String replyResult = String.valueOf(this.getModel().getValue(REPLY_RESULT));
        if(HRStringUtils.equals("2",replyResult) && null == rejectReason){
            this.getView().showTipNotification(ResManager.loadKDString("拒绝原因不能为空。",
                    "OfferReplaceReplyPlugin_1", "tsc-tso-formplugin", new Object[0]));
            // Cancelling here stops the save before the second validator runs.
            args.setCancel(true);
            return;
        }

        // 二次校验
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object secondValidatorClass = formShowParameter.getCustomParam("secondValidatorClass");
        // Appending "" turns a missing parameter into the text "null" before the factory lookup;
        // when the factory gives back null, no extra check runs.
        SecondValidatorInterface secondValidatorInterface = OfferSecondValidatorFactory.getSecondValidatorInterface(secondValidatorClass + "");
        if (secondValidatorInterface != null) {
            // The validator receives the view, the event args and the operation key "save".
            secondValidatorInterface.doValidator(this.getView(), args, "save");
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        if(HRStringUtils.equals(REJECT_REASON,fieldKey)){
            // Only the reject-reason lookup gets the bos_listf7 form id; other lookups are left as
            // they are.
            ListShowParameter formShowParameter =(ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
            formShowParameter.setFormId(BOS_LIST_F7);
        }
    }
}
