package kd.tsc.tso.business.domain.mq.producer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.tsc.tso.business.domain.mq.model.OfferChangeModel;
import kd.tsc.tspr.business.domain.mq.producer.ProducerExecution;

/**
 * Publishes offer change messages to the recruiting side, so that the application file shows the
 * offer's new status.
 */
public class OfferChangeProducer {

    private static final String TOPIC = "tsrsc";

    public static void sendOfferChangeBatch(List<OfferChangeModel> models) {
        for (OfferChangeModel model : models) {
            Map<String, Object> content = new HashMap<>(4);
            content.put("appfileId", model.getAppfileId());
            content.put("offerStatus", model.getStatus());
            content.put("offerId", model.getOfferId());
            ProducerExecution.handleExecution(TOPIC, content);
        }
    }
}
