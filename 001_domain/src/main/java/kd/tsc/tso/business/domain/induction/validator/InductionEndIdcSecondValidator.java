package kd.tsc.tso.business.domain.induction.validator;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.tsc.tso.business.domain.induction.service.endIdc.InductionEndService;
import kd.tsc.tso.business.domain.moka.offer.validator.AbstractSecondValidator;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.common.enums.offer.OfferVerifyResultEnum;

/**
 * Second check of the end-onboarding reason dialog: re-checks the parent's selection before ending.
 */
public class InductionEndIdcSecondValidator extends AbstractSecondValidator {

    /** When no selected bill can be ended any more, the operation is cancelled and the reasons shown. */
    @Override
    public void doValidator(IFormView formView, BeforeDoOperationEventArgs clickEvent) {
        OfferVerifyResult result = InductionEndService.getInstance().canExecute(getSelectedOfferIdList(formView));
        if (OfferVerifyResultEnum.getEnumByCode(result.getResultType()) == OfferVerifyResultEnum.ALL_FAIL) {
            clickEvent.setCancel(true);
            handleverifyresultAllfail(result, formView);
        }
    }

    @Override
    public void initInstance() {
        super.initInstance(getClass().getName(), new InductionEndIdcSecondValidator());
    }
}
