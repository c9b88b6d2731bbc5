package kd.tsc.tso.business.domain.offer.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.business.domain.mq.model.OfferChangeModel;
import kd.tsc.tso.business.domain.mq.producer.OfferChangeProducer;

/**
 * Tells the application files of offers which merged offer status to show.
 */
public class SyncOfferStatusToAppFileService {

    /** One offer-change message per offer: its application file, the status in its "status" (may be null) and its id. */
    public static void syncOfferStatusToAppFile(DynamicObject[] offers) {
        List<OfferChangeModel> models = new ArrayList<>(offers.length);
        for (DynamicObject offer : offers) {
            Long statusId = (Long) offer.get("status.id");
            models.add(new OfferChangeModel(offer.getDynamicObject("appfile").getLong("id"), statusId, offer.getLong("id")));
        }
        OfferChangeProducer.sendOfferChangeBatch(models);
    }
}
