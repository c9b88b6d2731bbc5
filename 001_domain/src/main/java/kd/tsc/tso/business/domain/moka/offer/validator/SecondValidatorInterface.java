package kd.tsc.tso.business.domain.moka.offer.validator;

import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;

/**
 * A second check that a dialog runs before its operation, named by the dialog's custom parameter
 * secondValidatorClass; it may cancel the operation.
 */
public interface SecondValidatorInterface {

    /** Checks only when the operation's key is opKey. */
    void doValidator(IFormView formView, BeforeDoOperationEventArgs clickEvent, String opKey);

    void doValidator(IFormView formView, BeforeDoOperationEventArgs clickEvent);

    /** Registers this validator in the factory. */
    void initInstance();

    default void initInstance(String className, SecondValidatorInterface instance) {
        OfferSecondValidatorFactory.register(className, instance);
    }
}
