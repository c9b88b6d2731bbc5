package kd.tsc.tso.formplugin.web.offer.moka.btnplugin;

import com.alibaba.fastjson.JSONObject;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tso.business.domain.moka.offer.validator.OfferSecondValidatorFactory;
import kd.tsc.tso.business.domain.moka.offer.validator.SecondValidatorInterface;

/**
 * The submit page of an offer that needs approval (tso_somk_offersubmitpage): the user ticks what the approval bill
 * shows; OK (btn_ok) runs the second validator named by the custom parameter secondValidatorClass, then returns the apply
 * content to the offer page as JSON of the five flags, each 0 or 1, and closes.
 */
public class OfferSubmitPagePlugin extends HRDynamicFormBasePlugin {

    private static final String[] APPLY_CONTENT_KEYS = {"original_resume", "resume", "arf", "appraise", "offer_letter"};

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object secondValidatorClass = this.getView().getFormShowParameter().getCustomParam("secondValidatorClass");
        SecondValidatorInterface secondValidator = OfferSecondValidatorFactory.getSecondValidatorInterface(secondValidatorClass + "");
        if (secondValidator != null) {
            secondValidator.doValidator(this.getView(), args, "ok");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if (!HRStringUtils.equals(args.getOperateKey(), "ok")) {
            return;
        }
        JSONObject applyContent = new JSONObject(true);
        for (String key : APPLY_CONTENT_KEYS) {
            applyContent.put(key, Boolean.TRUE.equals(this.getModel().getValue(key)) ? 1 : 0);
        }
        this.getView().returnDataToParent(applyContent.toJSONString());
        this.getView().close();
    }
}
