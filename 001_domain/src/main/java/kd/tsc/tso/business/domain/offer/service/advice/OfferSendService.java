package kd.tsc.tso.business.domain.offer.service.advice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

/**
 * Checks of the offer notice form before the offer is sent.
 */
public interface OfferSendService {

    /** Messages for the required fields missing on the notice form (tso_somk_offernotice). */
    List<String> validateShowFormMessage(DynamicObject noticeDy);

    /** Appends the problems of each open message page to the list and returns it; empty means OK. */
    List<String> validateShowFormMessage(List<String> msgList, List<IFormView> msgViews);
}
