/*
 * Drives the dialog that delays sending an offer letter. On open, it takes the first offer id from
 * the "pass_offers" custom parameter and shows that letter's current latest send date. It also
 * sets the lower limit of the new date from OfferDelaySendPageService. Before each operation it
 * requires a delay description, and then runs an optional second validator named by a custom
 * parameter. After a successful "ok", it hands the new date and the trimmed description back to
 * the parent and closes the dialog.
 */
package kd.tsc.tso.formplugin.web.offer;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.DateEdit;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.moka.offer.validator.OfferSecondValidatorFactory;
import kd.tsc.tso.business.domain.moka.offer.validator.SecondValidatorInterface;
import kd.tsc.tso.business.domain.offer.bo.OfferDelaySendBO;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.OfferDelaySendPageService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDelaySendMultiLanConstants;

/**
 * offer 延迟发送
 */
public class OfferDelaySendPlugin extends AbstractOfferDynamicFramePlugin {

    /**
     * Key of the confirm button whose clicks are registered below.
     */
    private static final String BTN_OK = "btn_ok";


    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        this.addClickListeners(BTN_OK);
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
        // Without a passed offer, the original date and the minimum date are left unset.
        if (offerIdList.isEmpty()) {
            return;
        }

        // query offer letter data
        DynamicObject offerInfo = OfferServiceHelper.getInstance().queryOfferInfoById("offerletter", offerIdList.get(0));
        // Only the first passed offer's letter is used. It is loaded with just its "offerletter"
        // field.
        DynamicObject letter = offerInfo.getDynamicObject("offerletter");

        // min date for delay send and original last send time
        Date minDate = OfferDelaySendPageService.getInstance().getMinDateForDelaySend(letter);
        // The original date goes into "olastsendtime", while the editable new date lives in
        // "lastsendtime". These are two different fields.
        Date lastSendTime = letter.getDate("lastsendtime");

        this.getView().getModel().setValue("olastsendtime", lastSendTime);
        DateEdit dateEdit = this.getControl("lastsendtime");
        // Only a lower bound is set, and the service computes it from the letter. This field gets
        // no upper bound here.
        dateEdit.setMinDate(minDate);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Nothing filters by operation here, so the description check runs before every operation
        // on this dialog.
        String delaySendDesc = this.getModel().getDataEntity(true).getString("delaydesc");
        // An empty delay description cancels the operation; the second validator does not run then.
        if (HRStringUtils.isEmpty(delaySendDesc)) {
            args.setCancel(true);
            getView().showTipNotification(OfferDelaySendMultiLanConstants.noDelaySendReasonError());
            return;
        }

        // 二次校验(offer/入职单据--延迟发送Offer校验)
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // Names the second validator through a custom parameter set by the caller.
        Object secondValidatorClass = formShowParameter.getCustomParam("secondValidatorClass");
        // Appending "" turns a missing parameter into the string "null". When the factory returns
        // nothing, the second check is skipped.
        SecondValidatorInterface secondValidatorInterface = OfferSecondValidatorFactory.getSecondValidatorInterface(secondValidatorClass + "");
        if (secondValidatorInterface != null) {
            // The validator gets this view, the same args object and the operate key "ok".
            secondValidatorInterface.doValidator(this.getView(), args, "ok");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // Only the "ok" operation returns data. It does so without a confirmation step.
        if (HRStringUtils.equals(afterDoOperationEventArgs.getOperateKey(), "ok")) {
            OfferDelaySendBO delaySendBo = getDelaySendBo();
            // The parent receives the business object before the dialog closes.
            this.getView().returnDataToParent(delaySendBo);
            this.getView().close();
        }
    }

    /**
     * Builds the result from the current data entity: the new latest send date, and the
     * description read from "delaydesc" with surrounding blanks trimmed.
     */
    private OfferDelaySendBO getDelaySendBo() {
        OfferDelaySendBO offerDelaySendBo = new OfferDelaySendBO();
        DynamicObject dataEntity = getModel().getDataEntity(true);
        // 获取最晚发送日期
        offerDelaySendBo.setLastSendTime(dataEntity.getDate("lastsendtime"));
        // 获取延迟发送说明
        offerDelaySendBo.setDelaySendDesc(dataEntity.getString("delaydesc").trim());
        return offerDelaySendBo;
    }

    /**
     * 获取前置校验通过的数据
     */
    public List<Long> getPassedVerifyOfferIdList() {
        // "pass_offers" holds a JSON list of offer ids. A missing or empty string gives an empty
        // list, which afterCreateNewData treats as no offer.
        String offerIdStr = (String)this.getCustomParam("pass_offers");
        if (HRStringUtils.isEmpty(offerIdStr)) {
            return new ArrayList<>();
        }
        return SerializationUtils.fromJsonStringToList(offerIdStr, Long.class);
    }

}
