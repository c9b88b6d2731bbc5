package kd.tsc.tso.business.domain.offer.service.letter;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.mq.model.OfferChangeModel;
import kd.tsc.tso.business.domain.mq.producer.OfferChangeProducer;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;

/**
 * Actions on offer letters.
 */
public class OfferLetterService {

    public enum Singleton {
        INSTANCE;

        private final OfferLetterService instance = new OfferLetterService();

        public OfferLetterService getInstance() {
            return instance;
        }
    }

    /** Tells the candidate's application file that the letter was accepted. */
    public void sendAcceptOfferMessage(DynamicObject offerLetter) {
        OfferChangeProducer.sendOfferChangeBatch(Collections.singletonList(new OfferChangeModel(
                offerLetter.getLong("appfile.id"), OfferLetterReplyStatus.ALR_ACCEPT.getCode(), offerLetter.getLong("offer.id"))));
    }
}
